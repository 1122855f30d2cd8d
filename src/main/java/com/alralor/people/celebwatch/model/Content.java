/*
 * Wraps a ContentDbo record as a community-rateable content item: nearly every getter and setter
 * reads or writes straight through to that record, so the wrapper holds no copy of its scalar
 * fields. Instances are built either around a fresh record for a given content type or around an
 * existing one, and populateFromJson then fills the record from a feed item. Celebrity and media
 * lists are the exception: they are cached on the wrapper, built lazily from the record's join
 * rows on first access or set outright from JSON. Subclasses supply the front-page media.
 */
package com.alralor.people.celebwatch.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.alralor.people.celebwatch.database.ContentDbo;
import com.alralor.people.celebwatch.database.ContentMediaDbo;
import com.alralor.people.celebwatch.logic.utils.JsonUtils;
import com.alralor.sdk.community.model.CommunityRating;
import com.alralor.sdk.community.model.CommunityResource;
import com.alralor.sdk.community.model.RatingValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public abstract class Content implements CommunityResource {

    /**
     * Orders newest first by comparing the second item's modified date to the first's, so content
     * modified yesterday sorts before content modified last week. getModifiedAt substitutes the
     * epoch for a missing date, so undated items fall to the end.
     */
    public static final Comparator<Content> CONTENT_DATE_SORTER = new Comparator<Content>() {
        @Override
        public int compare(Content aContent, Content aContent1) {
            if (aContent.getModifiedAt() != null && aContent1.getModifiedAt() != null) {
                return aContent1.getModifiedAt().compareTo(aContent.getModifiedAt());
            }
            return 0;
        }
    };
    /**
     * Backing record that every scalar getter and setter delegates to, and the sole basis of
     * equals and hashCode.
     */
    private ContentDbo m_contentDbo;
    public  ContentDbo getContentDbo() {
        return m_contentDbo;
    }

    /**
     * Lazily built caches: null means not yet loaded, and the next getter call builds the list
     * from the record.
     */
    private List<Celebrity> m_celebrities;
    private List<Media> m_medias;


    /**
     * Each subclass decides which media represents it on the front page.
     */
    public abstract Media getFrontPageMedia();

    /**
     * Type labels used in feed JSON; Article also serves as an alias for the news channel in
     * populateFromJson.
     */
    public class JsonContentType {
        public static final String Article = "article";
        public static final String PhotoGallery = "gallery";
        public static final String SocialPost = "post";
        public static final String Video = "video";
    }

    public class Source {
        public static final String POEPLE = "people";
        public static final String INSTRAGRAM = "instagram";
        public static final String TUMBLR = "tumblr";
        public static final String TWITTER = "twitter";
        public static final String YOU_TUBE = "youtube";
    }

    /**
     * Returns null rather than an empty list when the item passes, so callers must test for null.
     * The only rule checked is that modified_at is present.
     */
    public static List<String> getValidationErrors(JsonObject json) {
        List<String> validationErrors = new ArrayList<String>();

        if (!json.has("modified_at")) {
            validationErrors.add("modified_at cannot be null");
        }

        if (validationErrors.size() == 0) {
            validationErrors = null;
        }
        return validationErrors;
    }

    /**
     * Copies each known key into the record and leaves a field untouched when its key is absent.
     * The hidden flag and the comments flag are the exceptions: both fall back to false. The
     * object must already hold a record, which both constructors ensure.
     */
    public void populateFromJson(JsonObject json) {

        if (json.has("source")) {
            setSource(json.get("source").getAsString());
        }

        // Set isHiddenFromApp flag
        if (json.has("hidden_from_app") && json.get("hidden_from_app").getAsBoolean()) {
            this.setIsHiddenFromApp(true);
        } else {
            this.setIsHiddenFromApp(false);
        }

        // news and article channels map to NEWS, anything else uses the channel label
        if (json.has("channel")) {
            String jsonChannel = json.get("channel").getAsString();
            // Matching ignores case, so "news", "NEWS" and "Article" all give NEWS. Any other
            // channel, such as "gallery" with channel_label "Photos", takes the label. With no
            // label, the channel keeps its prior value.
            if (Channel.NEWS.equalsIgnoreCase(jsonChannel) || Content.JsonContentType.Article.equalsIgnoreCase(jsonChannel)) {
                setChannel(Channel.NEWS);
            } else {
                if (json.has("channel_label")) {
                    setChannel(json.get("channel_label").getAsString());
                }
            }
        }

        if (json.has("subchannel_label")) {
            setSubChannel(json.get("subchannel_label").getAsString());
        }

        if (json.has("content_id")) {
            setContentId(json.get("content_id").getAsString());
        }

        if (json.has("created_at")) {
            setCreatedAt(JsonUtils.getDateFromJsonElement(json.get("created_at")));
        }

        if (json.has("modified_at")) {
            setModifiedAt(JsonUtils.getDateFromJsonElement(json.get("modified_at")));
        }

        if (json.has("thumbnail_url")) {
            setThumbnailUrl(json.get("thumbnail_url").getAsString());
        }

        if (json.has("thumbnail_url_320")) {
            setThumbnailUrl_320(json.get("thumbnail_url_320").getAsString());
        }

        if (json.has("thumbnail_url_150")) {
            setThumbnailUrl_150(json.get("thumbnail_url_150").getAsString());
        }

        if (json.has("headline")) {
            setHeadline(json.get("headline").getAsString());
        }

        if (json.has("tout_headline")) {
            setToutHeadline(json.get("tout_headline").getAsString());
        }

        if (json.has("author")) {
            setAuthor(json.get("author").getAsString());
        }

        if (json.has("body")) {
            setBody(json.get("body").getAsString());
        }

        if (json.has("source_url")) {
            setSourceUrl(json.get("source_url").getAsString());
        }

        if (json.has("credit")) {
            setCredit(json.get("credit").getAsString());
        }

        if (json.has("lily.id")) {
            setLilyId(json.get("lily.id").getAsString());
        }

        if (json.has("disqus_comments_enabled")) {
            setCommentsEnabled(json.get("disqus_comments_enabled").getAsBoolean());
        } else {
            setCommentsEnabled(false);
        }

        // Names are appended to getCelebrities(), which first loads any celebrities already linked
        // in the record, so JSON entries come after those rather than replacing them. Each JSON
        // entry is read as a string.
        if (json.has("celebrities")) {
            JsonArray celebrities = json.get("celebrities").getAsJsonArray();
            for (JsonElement e : celebrities) {
                Celebrity celebrity = new Celebrity(e.getAsString(),null);
                getCelebrities().add(celebrity);
            }
        }

        // Each array element is itself a string of JSON that Media parses. Array positions become
        // indexes 0, 1, 2 in order, and the resulting list replaces any cached medias.
        if (json.has("medias")) {
            JsonArray medias = json.get("medias").getAsJsonArray();
            List<Media> mediaList = new ArrayList<Media>();
            int index = 0;
            for (JsonElement jsonElement : medias) {
                Media media = new Media();
                String mediaJsonAsString = jsonElement.getAsString();
                media.populateFromJson(mediaJsonAsString);
                media.setIndex(index++);
                mediaList.add(media);
            }
            setMedias(mediaList);
        }
    }

    /**
     * On the first call, collects each joined media from the record and sorts them by ascending
     * index, so items stored with indexes 2, 0, 1 come back as 0, 1, 2. Later calls return the
     * same cached list, including any changes callers have made to it.
     */
    public List<Media> getMedias() {

        if (m_medias == null) {
            m_medias = new ArrayList<Media>();
            if (this.getContentDbo() != null && this.getContentDbo().getMedias() != null) {
                for( ContentMediaDbo contentMedia: this.getContentDbo().getMedias()) {
                    m_medias.add(contentMedia.getMedia());

                    // sort by "index"
                    Collections.sort(m_medias, new Comparator<Media>() {
                        @Override
                        public int compare(Media aMedia, Media aMedia1) {
                            if (aMedia != null && aMedia1 != null) {
                                return aMedia.getIndex() - aMedia1.getIndex();
                            } else {
                                return 0;
                            }
                        }
                    });
                }
            }
        }
        return m_medias;
    }

    public void setMedias(List<Media> aMedias) {
        m_medias = aMedias;
    }


    /**
     * Maps the enum to a short label. PhotoGallery yields "photo", not the "gallery" feed label in
     * JsonContentType. A type with no case here leaves the empty string.
     */
    public String getContentTypeString() {
        String contentTypeString = "";
        switch (getContentType()) {
            case Article:
                contentTypeString = JsonContentType.Article;
                break;
            case PhotoGallery:
                contentTypeString = "photo";
                break;
            case Video:
                contentTypeString = JsonContentType.Video;
                break;
            case SocialPost:
                contentTypeString = JsonContentType.SocialPost;
                break;
        }
        return contentTypeString;
    }

    /**
     * Creates a new, empty record so the setters have somewhere to write, and stamps the given
     * type on it.
     */
    public Content(ContentType aContentType) {
        this.m_contentDbo = new ContentDbo();
        this.setContentType(aContentType);
    }

    /**
     * Wraps an existing record as is; the content type is whatever the record already holds.
     */
    public Content(ContentDbo aContentDbo) {
        this.m_contentDbo = aContentDbo;
    }

    /**
     * Built once from the record's celebrity join rows, dropping rows whose celebrity is null.
     * setCelebrities(null) clears the cache, so the next call rebuilds it.
     */
    public List<Celebrity> getCelebrities() {
        if (m_celebrities == null) {
            m_celebrities = new ArrayList<Celebrity>();
            if (this.getContentDbo() != null && this.getContentDbo().getCelebrities() != null) {
                for( CelebrityContent contentCelebrity: this.getContentDbo().getCelebrities()) {
                    Celebrity celebrity = contentCelebrity.getCelebrity();
                    if (celebrity != null) {
                        m_celebrities.add(celebrity);
                    }
                }
            }
        }
        return m_celebrities;
    }

    public void setCelebrities(List<Celebrity> aCelebrities) {
        m_celebrities = aCelebrities;
    }

    /**
     * Same value as getSourceUrl; setUrl and setSourceUrl both write it.
     */
    public String getNavigateUrl() {
        return m_contentDbo.getSourceUrl();
    }

    public void setContentType(ContentType aContentType) {
        m_contentDbo.setContentType(aContentType);
    }

    public ContentType getContentType() {
        return m_contentDbo.getContentType();
    }

    public String getAuthor() {
        return m_contentDbo.getAuthor();
    }

    public String getSource() {
        return m_contentDbo.getSource();
    }

    public String getThumbnailUrl() {
        return m_contentDbo.getThumbnailUrl();
    }

    public String getToutDescription() {
        return m_contentDbo.getToutDescription();
    }

    public void setBody(String aBody) {
        m_contentDbo.setBody(aBody);
    }

    public String getToutHeadline() {
        return m_contentDbo.getToutHeadline();
    }

    public void setAuthor(String aAuthor) {
        m_contentDbo.setAuthor(aAuthor);
    }

    public void setThumbnailUrl(String aThumbnailUrl) {
        m_contentDbo.setThumbnailUrl(aThumbnailUrl);
    }

    public void setFullDescription(String aFullDescription) {
        m_contentDbo.setFullDescription(aFullDescription);
    }

    public String getThumbnailUrl_320() {
        return m_contentDbo.getThumbnailUrl_320();
    }

    public void setThumbnailUrl_320(String aThumbnailUrl_320) {
        m_contentDbo.setThumbnailUrl_320(aThumbnailUrl_320);
    }

    public void setThumbnailUrl_150(String aThumbnailUrl_150) {
        m_contentDbo.setThumbnailUrl_150(aThumbnailUrl_150);
    }

    public String getThumbnailUrl_150() {

        return m_contentDbo.getThumbnailUrl_150();
    }

    public void setToutDescription(String aToutDescription) {
        m_contentDbo.setToutDescription(aToutDescription);
    }

    public void setPackageLabel(String aPackageLabel) {
        m_contentDbo.setPackageLabel(aPackageLabel);
    }

    public void setUrl(String aSourceUrl) {
        m_contentDbo.setSourceUrl(aSourceUrl);
    }

    public void setPackageId(String aPackageId) {
        m_contentDbo.setPackageId(aPackageId);
    }

    @Override
    public Date getCreatedAt() {
        return m_contentDbo.getCreatedAt();
    }

    /**
     * This and the other CommunityResource members below that return null are not backed by the
     * record. The record-backed values reach the community layer through communityId, communityUrl
     * and communityName.
     */
    @Override
    public Date getUpdatedAt() {
        return null;
    }

    @Override
    public Date getDeletedAt() {
        return null;
    }

    @Override
    public CommunityRating getRatings() {
        return null;
    }

    @Override
    public List<RatingValue> getPossibleRatings() {
        return null;
    }

    public void setSource(String aSource) {
        m_contentDbo.setSource(aSource);
    }

    @Override
    public void setCreatedAt(Date aCreatedAt) {
        m_contentDbo.setCreatedAt(aCreatedAt);
    }

    public String getFullDescription() {
        return m_contentDbo.getFullDescription();
    }

    public String getSourceUrl() {
        return m_contentDbo.getSourceUrl();
    }

    public String getHeadline() {
        return m_contentDbo.getHeadline();
    }

    public String getChannel() {
        return m_contentDbo.getChannel();
    }

    /**
     * Never returns null: a missing date becomes the epoch, new Date(0), which puts undated items
     * last under CONTENT_DATE_SORTER.
     */
    public Date getModifiedAt() {
        return m_contentDbo.getModifiedAt() == null ? new Date(0) : m_contentDbo.getModifiedAt() ;
    }

    public String getPackageId() {
        return m_contentDbo.getPackageId();
    }

    public void setModifiedAt(Date aModifiedAt) {
        m_contentDbo.setModifiedAt(aModifiedAt);
    }

    public void setChannel(String aChannel) {
        m_contentDbo.setChannel(aChannel);
    }

    @Override
    public void setContentId(String aContentId) {
        m_contentDbo.setContentId(aContentId);
    }

    public void setLilyId(String lilyId) {
        m_contentDbo.setLilyId(lilyId);
    }

    public String getBody() {
        return m_contentDbo.getBody();
    }

    public void setHeadline(String aHeadline) {
        m_contentDbo.setHeadline(aHeadline);
    }

    @Override
    public String getContentId() {
        return m_contentDbo.getContentId();
    }

    @Override
    public String getContentUrl() { return null; }

    @Override
    public String getContentName() { return null; }

    @Override
    public String getId() { return null; }

    @Override
    public String getSectionId() { return null; }

    @Override
    public String getCategory() { return null; }

    public void setToutHeadline(String aToutHeadline) {
        m_contentDbo.setToutHeadline(aToutHeadline);
    }

    public String getPackageLabel() {
        return m_contentDbo.getPackageLabel();
    }

    public void setSourceUrl(String aSourceUrl) {
        m_contentDbo.setSourceUrl(aSourceUrl);
    }

    public void setCredit(String aCredit) {
        m_contentDbo.setCredit(aCredit);
    }

    public String getCredit() {
        return m_contentDbo.getCredit();
    }

    public String getLilyId() {
        return m_contentDbo.getLilyId();
    }

    /**
     * Creates the like on first access, links it back to this content and stores it on the record,
     * so later calls return that same instance.
     */
    public ContentLike getContentLike() {
        if (m_contentDbo.getContentLike() == null) {
            ContentLike contentLike = new ContentLike();
            contentLike.setContent(this);
            m_contentDbo.setContentLike(contentLike);
        }
        return m_contentDbo.getContentLike();
    }

    public void setContentLike(ContentLike aContentLike) {
        m_contentDbo.setContentLike(aContentLike);
    }

    public void setSubChannel(String aSubChannel) {
        m_contentDbo.setSubChannel(aSubChannel);
    }

    public Boolean getCommentsEnabled() {
        return m_contentDbo.getCommentsEnabled();
    }

    public String getSubChannel() {
        return m_contentDbo.getSubChannel();
    }

    public void setCommentsEnabled(Boolean aCommentsEnabled) {
        m_contentDbo.setCommentsEnabled(aCommentsEnabled);
    }

    public void setIsHiddenFromApp(boolean isHidden) {
        m_contentDbo.setIsHiddenFromApp(isHidden);
    }

    public boolean isHiddenFromApp() {
        return m_contentDbo.isHiddenFromApp();
    }
    /**
     * Equality rests only on the record. Two wrappers around equal records are equal even when
     * they are different Content subclasses or hold different cached lists.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Content)) return false;

        Content content = (Content) o;

        if (!m_contentDbo.equals(content.m_contentDbo)) return false;

        return true;
    }

    /**
     * Kept consistent with equals by hashing the record alone.
     */
    @Override
    public int hashCode() {
        return m_contentDbo.hashCode();
    }

    @Override
    public String toString() {
        // Prints the cache fields directly, so lists not yet loaded show as null instead of
        // triggering a load.
        return "Content{" +
                "m_contentDbo=" + m_contentDbo +
                ", m_celebrities=" + m_celebrities +
                ", m_medias=" + m_medias +
                '}';
    }

    /**
     * Community identity, link and title map to the content id, source URL and headline.
     */
    @Override
    public String communityId() {
        return this.getContentId();
    }

    @Override
    public String communityUrl() {
        return this.getSourceUrl();
    }

    @Override
    public String communityName() {
        return this.getHeadline();
    }
}
