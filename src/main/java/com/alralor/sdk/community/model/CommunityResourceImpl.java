/*
 * Builds a community resource model from JSON responses and keeps its fields behind the
 * CommunityResource interface. The constructors read an optional "resource" object through
 * populateWithObject. When a "content_interaction" object has category "rating", they then hand it
 * to parseRatings. parseResources runs the same per-object path on every object in a JSON array.
 * Date and rating values that are missing or malformed are logged and left unset, so one bad value
 * does not stop the parse. The list of possible rating values lives in a static field, so once any
 * response supplies it, every instance in the process shares it.
 */
package com.alralor.sdk.community.model;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CommunityResourceImpl implements CommunityResource {
    private static final String TAG = CommunityResourceImpl.class.getSimpleName();

    /**
     * Timestamps are read as local date and time with no zone or fraction. DateFormat.parse reads
     * from the start of the text and ignores anything after the seconds, so a trailing zone marker
     * or fraction is dropped rather than rejected.
     */
    private static final String RESOURCE_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    protected String mId;
    protected String mSectionId;
    protected String mContentId;
    protected String mCategory;
    protected String mContentUrl;
    protected String mContentName;
    protected Date mCreatedAt;
    protected Date mUpdatedAt;
    protected Date mDeletedAt;

    protected CommunityRating mResourceRatings;
    /**
     * Static, so setPossibleRatings on any instance replaces the list that all instances see. It
     * stays null until a response supplies a non-empty possible_ratings array.
     */
    protected static List<RatingValue> sPossibleRatings;

    /**
     * One formatter per instance, shared by every date parse in this class.
     */
    protected final DateFormat dateTimeFormatter = new SimpleDateFormat(RESOURCE_DATE_FORMAT);

    /**
     * Leaves every field null, for callers that fill the resource through the setters.
     */
    public CommunityResourceImpl() {}

    /**
     * The top-level value must be a JSON object. Its "resource" part is read before the ratings,
     * so a content_id found inside the rating interaction overwrites the one taken from
     * "resource".
     */
    public CommunityResourceImpl(String jsonStr) throws JSONException {
        JSONTokener tokener = new JSONTokener(jsonStr);
        JSONObject root = (JSONObject) tokener.nextValue();
        if (root == null || !(root instanceof JSONObject)) return;
        if (root.has("resource")) {
            JSONObject resourceObject = root.getJSONObject("resource");
            populateWithObject(resourceObject);
        }
        if (root.has("content_interaction")) {
            JSONObject object = root.getJSONObject("content_interaction");
            // Only a rating interaction is parsed; any other category leaves getRatings() null.
            if (object.has("category") && object.getString("category").equals("rating")) {
                parseRatings(object);
            }
        }
    }

    /**
     * Reads the same keys as the text constructor but from an already parsed object, and
     * parseResources uses it for each array element. Both keys are optional, so an object with
     * neither yields a resource whose fields are all null.
     */
    public CommunityResourceImpl(JSONObject root) throws JSONException {
        if(root.has("resource")) {
            JSONObject resourceObject = root.getJSONObject("resource");
            populateWithObject(resourceObject);
        }
        if(root.has("content_interaction")) {
            JSONObject object = root.getJSONObject("content_interaction");
            if(object.has("category") && object.getString("category").equals("rating")) {
                parseRatings(object);
            }
        }

    }

    /**
     * Returns an empty list, never null, when the top-level value is not an array. Elements that
     * are not objects are skipped, so [ {..}, 3, {..} ] yields two resources in array order.
     */
    public static List<CommunityResource> parseResources(String jsonArrayStr) throws JSONException {
        List<CommunityResource> resources = new ArrayList<CommunityResource>();
        JSONTokener jsonTokener = new JSONTokener(jsonArrayStr);
        Object rootObj = jsonTokener.nextValue();
        if (rootObj == null || !(rootObj instanceof JSONArray)) return resources;
        final JSONArray root = (JSONArray) rootObj;
        for(int i = 0; i < root.length(); i++) {
            if(root.get(i) instanceof JSONObject) {
                final JSONObject jsonObject = root.getJSONObject(i);
                final CommunityResourceImpl res = new CommunityResourceImpl(jsonObject);
                resources.add(res);
            }
        }
        return resources;
    }

    /**
     * Copies each present key into its field through the setters; an absent key leaves its field
     * unchanged. getString also accepts numeric values, converting them to text. The three
     * timestamps are parsed independently, and one the formatter cannot read is logged and leaves
     * that date null while the rest still load.
     */
    private void populateWithObject(JSONObject resourceObject) throws JSONException{
        if (resourceObject.has("id")) {
            setId(resourceObject.getString("id"));
        }
        if (resourceObject.has("section_id")) {
            setSectionId(resourceObject.getString("section_id"));
        }
        if (resourceObject.has("content_id")) {
            setContentId(resourceObject.getString("content_id"));
        }
        if (resourceObject.has("category")) {
            setCategory(resourceObject.getString("category"));
        }
        if (resourceObject.has("url")) {
            setContentUrl(resourceObject.getString("url"));
        }
        if (resourceObject.has("name")) {
            setContentName(resourceObject.getString("name"));
        }
        if (resourceObject.has("created_at")) {
            try {
                setCreatedAt(dateTimeFormatter.parse(resourceObject.getString("created_at")));
            } catch (JSONException ignore) {
                Log.d(TAG, "setCreatedAt: " + ignore.getMessage());
            } catch (ParseException ignore) {
                Log.d(TAG, "parse CreatedAt: " + ignore.getMessage());
            }

        }
        if (resourceObject.has("deleted_at")) {
            try {
                setDeletedAt(dateTimeFormatter.parse(resourceObject.getString("deleted_at")));
            } catch (JSONException ignore) {
                Log.d(TAG, "setDeletedAt: " + ignore.getMessage());
            } catch (ParseException ignore) {
                Log.d(TAG, "parse DeletedAt: " + ignore.getMessage());
            }
        }
        if (resourceObject.has("updated_at")) {
            try {
                final String dateStr = resourceObject.getString("updated_at");
                setUpdatedAt(dateTimeFormatter.parse(dateStr));
            } catch (JSONException ignore) {
                Log.d(TAG, "setUpdatedAt: " + ignore.getMessage());
            } catch (ParseException ignore) {
                Log.d(TAG, "parse CreatedAt: " + ignore.getMessage());
            }
        }
    }

    /**
     * Builds a fresh CommunityRating and stores it with setRatings even when every field fails, so
     * getRatings() is non-null after any rating interaction. Each value has its own try block, so
     * one missing or mistyped key does not stop the others.
     */
    private void parseRatings(JSONObject jsonObject) {

        final CommunityRating ratings = new CommunityRating();

        try {
            final double score = jsonObject.getDouble("score");
            ratings.setScore(score);
        } catch (JSONException ignore) {
            Log.d(TAG, "ratings: score: " + ignore.getMessage());
        }

        try {
            final String dateStr = jsonObject.getString("created_at");
            ratings.setCreatedAt(dateTimeFormatter.parse(dateStr));
        } catch (JSONException ignore) {
            Log.d(TAG, "setCreatedAt: " + ignore.getMessage());
        } catch (ParseException ignore) {
            Log.d(TAG, "parse CreatedAt: " + ignore.getMessage());
        }

        try {
            final String dateStr = jsonObject.getString("updated_at");
            ratings.setLastUpdatedAt(dateTimeFormatter.parse(dateStr));
        } catch (JSONException ignore) {
            Log.d(TAG, "setUpdatedAt: " + ignore.getMessage());
        } catch (ParseException ignore) {
            Log.d(TAG, "parse UpdatedAt: " + ignore.getMessage());
        }

        // The nested resource is optional. If it is present but not an object, the outer catch
        // skips all of its fields, leaving only the score and the two dates set.
        if (jsonObject.has("resource")) {
            try {
                final JSONObject obj = jsonObject.getJSONObject("resource");

                try {
                    String contentId = obj.getString("content_id");
                    // Keeps only the text after the last hyphen, so "section-7-42" becomes "42".
                    // With no hyphen, lastIndexOf gives -1, and substring(0) keeps the whole id.
                    contentId = contentId.substring(contentId.lastIndexOf("-") + 1);
                    setContentId(contentId);
                } catch (JSONException ignore) {
                    Log.d(TAG, "ratings: contentId: " + ignore.getMessage());
                }

                try {
                    final double ratingTotal = obj.getDouble("rating_total");
                    ratings.setRatingTotal(ratingTotal);
                } catch (JSONException ignore) {
                    Log.d(TAG, "ratings: ratingTotal: " + ignore.getMessage());
                }

                try {
                    final double ratingCounter = obj.getDouble("rating_counter");
                    ratings.setRatingCounter(ratingCounter);
                } catch (JSONException ignore) {
                    Log.d(TAG, "ratings: ratingCounter: " + ignore.getMessage());
                }

                try {
                    final double averageRating = obj.getDouble("average_rating");
                    ratings.setAverageRating(averageRating);
                } catch (JSONException ignore) {
                    Log.d(TAG, "ratings: averageRating: " + ignore.getMessage());
                }

                try {
                    // The possible ratings are shared by all resources, so they are parsed only once
                    if(sPossibleRatings == null) {
                        // An element that is not an object makes getJSONObject throw. The catch
                        // below then drops the whole list and leaves the shared list null.
                        final JSONArray possibleRatingsArray = obj.getJSONArray("possible_ratings");
                        List<RatingValue> possibleRatings = new ArrayList<RatingValue>();
                        for(int i = 0; i < possibleRatingsArray.length(); i++) {
                            final RatingValue possibleRating = new RatingValue();
                            final JSONObject possibleRatingObject = possibleRatingsArray.getJSONObject(i);

                            // A missing value or label is logged, and the entry is still added
                            // with that part unset.
                            try {
                                possibleRating.setValue(possibleRatingObject.getInt("value"));
                            } catch (JSONException ignore) {
                                Log.d(TAG, "ratings: possibleRatings: value: " + ignore.getMessage());
                            }

                            try {
                                possibleRating.setLabel(possibleRatingObject.getString("label"));
                            } catch (JSONException ignore) {
                                Log.d(TAG, "ratings: possibleRatings: label: " + ignore.getMessage());
                            }
                            possibleRatings.add(possibleRating);
                        }
                        // An empty array is stored as null, so a later resource gets another
                        // chance to fill the shared list.
                        if(possibleRatings.isEmpty()) {
                            possibleRatings = null;
                        }
                        setPossibleRatings(possibleRatings);
                    }
                } catch (JSONException ignore) {
                    Log.d(TAG, "ratings: possibleRatings: " + ignore.getMessage());
                }
            } catch (JSONException ignore) {
                Log.d(TAG, "ratings: resource: " + ignore.getMessage());
            }
        }
        setRatings(ratings);
    }

    @Override
    public String getId() {
        return mId;
    }
    @Override
    public void setId(String id) {
        mId = id;
    }
    @Override
    public String getSectionId() {
        return mSectionId;
    }
    @Override
    public void setSectionId(String sectionId) {
        mSectionId = sectionId;
    }
    @Override
    public String getContentId() {
        return mContentId;
    }
    @Override
    public void setContentId(String contentId) {
        mContentId = contentId;
    }
    @Override
    public String getCategory() {
        return mCategory;
    }
    @Override
    public void setCategory(String category) {
        mCategory = category;
    }
    @Override
    public String getContentUrl() {
        return mContentUrl;
    }
    @Override
    public void setContentUrl(String url) {
        mContentUrl = url;
    }
    @Override
    public String getContentName() {
        return mContentName;
    }
    @Override
    public void setContentName(String name) {
        mContentName = name;
    }

    /**
     * These community accessors return the content id, URL and name, not the resource's own id.
     */
    @Override
    public String communityId() {
        return getContentId();
    }

    @Override
    public String communityUrl() {
        return getContentUrl();
    }

    @Override
    public String communityName() {
        return getContentName();
    }


    @Override
    public Date getCreatedAt() {
        return mCreatedAt;
    }

    @Override
    public void setCreatedAt(Date createdAt) {
        mCreatedAt = createdAt;
    }

    @Override
    public Date getUpdatedAt() {
        return mUpdatedAt;
    }

    @Override
    public void setUpdatedAt(Date updatedAt) {
        mUpdatedAt = updatedAt;
    }

    @Override
    public Date getDeletedAt() {
        return mDeletedAt;
    }

    @Override
    public void setDeletedAt(Date deletedAt) {
        mDeletedAt = deletedAt;
    }

    @Override
    public void setRatings(CommunityRating rating) {
        mResourceRatings = rating;
    }

    @Override
    public CommunityRating getRatings() {
        return mResourceRatings;
    }

    @Override
    public void setPossibleRatings(List<RatingValue> possibleRatings) {
        // Writes the static field, so the change shows through every instance.
        sPossibleRatings = possibleRatings;
    }

    @Override
    public List<RatingValue> getPossibleRatings() {
        return sPossibleRatings;
    }
}
