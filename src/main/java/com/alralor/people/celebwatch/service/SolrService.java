/*
 * Fetches documents from a Solr endpoint by form-POSTing the values held in a SolrRequest, and
 * turns the returned docs into model objects. Every fetch goes through getSolrResponse. It posts
 * q, wt, start, rows and the optional sort and fl to the static m_serviceUrl, then yields the
 * response.docs array, or an empty array when the request itself fails. The fetch methods map each
 * doc to a model type, choosing by content_type where there are several, and fetchContentForFilter
 * and fetchBios then reorder their results.
 */
package com.alralor.people.celebwatch.service;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.alralor.people.celebwatch.CelebrityTrackerApplication;
import com.alralor.people.celebwatch.logic.utils.Log;
import com.alralor.people.celebwatch.model.Celebrity;
import com.alralor.people.celebwatch.model.CelebrityBio;
import com.alralor.people.celebwatch.model.Content;
import com.alralor.people.celebwatch.model.ContentGroup;
import com.alralor.people.celebwatch.model.NewsArticle;
import com.alralor.people.celebwatch.model.PhotoGallery;
import com.alralor.people.celebwatch.model.SocialPost;
import com.alralor.people.celebwatch.model.Video;
import com.alralor.people.celebwatch.model.YouTubePost;
import com.alralor.sdk.net.ssl.SSLSocketFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicNameValuePair;

public class SolrService {
    private static String TAG = "SolrService";
    public static String m_serviceUrl;

    public SolrService() {
        // m_serviceUrl is static, so each new SolrService overwrites the address used by every
        // instance.
        m_serviceUrl = CelebrityTrackerApplication.getInstance().getCelebWatchConfig().getSpotlightBaseUrl();

    }

    /**
     * Keeps only docs for which Content.getValidationErrors gives null and whose content_type is
     * article, gallery, post or video. Valid docs of any other type are dropped without a log
     * line.
     */
    public List<Content> fetchContentForFilter(SolrRequest aSolrRequest) throws IOException {

        // buildQueryParams only reads the request, so building it here for the log and again in
        // getSolrResponse gives the same string.
        Log.d(TAG, "REQUESTING FROM SOLR: " + aSolrRequest.buildQueryParams());

        JsonArray docs = getSolrResponse(aSolrRequest);

        List<Content> contentList = new ArrayList<Content>();

        for (JsonElement e : docs) {
            JsonObject contentJson = (JsonObject) e;
            List<String> valError = Content.getValidationErrors(contentJson);
            if (valError == null) {
                System.out.println("contentJson = " + contentJson.getAsJsonPrimitive("content_type"));

                Content content = null;
                String content_type = contentJson.get("content_type").getAsString();

                if ("article".equals(content_type)) {
                    content = new NewsArticle();

                } else if ("gallery".equals(content_type)) {
                    content = new PhotoGallery();

                } else if ("post".equals(content_type)) {
                    // Among posts, a source of youtube selects YouTubePost and any other source
                    // selects SocialPost.
                    if ("youtube".equals(contentJson.get("source").getAsString())) {
                        content = new YouTubePost();
                    } else {
                        content = new SocialPost();
                    }
                } else if ("video".equals(content_type)) {
                    content = new Video();
                }

                if (content != null) {
                    content.populateFromJson(contentJson);
                    contentList.add(content);
                }
            } else {
                Log.e("SolrService", String.format("Error, not adding json object due to validation errors: %s", valError), null);
            }
        }

        // Newest first: by modified date, or by created date for an item without a modified date
        Collections.sort(contentList, new Comparator<Content>() {
            @Override
            public int compare(Content aContent, Content aContent1) {
                int retVal = 0;


                // Every compareTo puts the right item first, which turns ascending dates into
                // descending. When both items have modified dates, those decide.
                if (aContent.getModifiedAt() != null && aContent1.getModifiedAt() != null) {
                    retVal = aContent1.getModifiedAt().compareTo(aContent.getModifiedAt());
                } else if (aContent.getModifiedAt() != null && aContent1.getCreatedAt() != null) {
                    // This is the mixed case: the left item's modified date against the right
                    // item's created date. With left modified at time 5 and right only created at
                    // time 3, the result is negative, so the left item sorts first.
                    retVal = aContent1.getCreatedAt().compareTo(aContent.getModifiedAt());
                } else if (aContent1.getModifiedAt() != null && aContent.getCreatedAt() != null) {
                    retVal = aContent1.getModifiedAt().compareTo(aContent.getCreatedAt());
                } else if (aContent.getCreatedAt() != null && aContent1.getCreatedAt() != null) {
                    // Because of the branches above, this runs only when neither item has a
                    // modified date.
                    retVal = aContent1.getCreatedAt().compareTo(aContent.getCreatedAt());
                }

                // Items where either side lacks both dates compare equal, and Collections.sort
                // is stable, so they keep their Solr order.
                return retVal;
            }
        });



        return contentList;
    }

    /**
     * Keeps only docs whose content_type is bio and orders them by ascending getSortOrder. Orders
     * 3 and 1 give 3 - 1 = 2, so the bio with 1 comes first. Unlike fetchContentForFilter, no
     * validation runs before populateFromJson.
     */
    public List<CelebrityBio> fetchBios(SolrRequest aSolrRequest) throws IOException {
        Log.d(TAG, "REQUESTING FROM SOLR: " + aSolrRequest.buildQueryParams());

        JsonArray docs = getSolrResponse(aSolrRequest);

        List<CelebrityBio> celebrityBioList = new ArrayList<CelebrityBio>();

        for (JsonElement e : docs) {
            JsonObject contentJson = (JsonObject) e;

            CelebrityBio content = null;
            String content_type = contentJson.get("content_type").getAsString();

            if ("bio".equals(content_type)) {
                content = new CelebrityBio();
            }

            if (content != null) {
                content.populateFromJson(contentJson);
                celebrityBioList.add(content);
            }
        }
        Collections.sort(celebrityBioList, new Comparator<CelebrityBio>() {
            @Override
            public int compare(CelebrityBio aLhs, CelebrityBio aRhs) {
                return aLhs.getSortOrder() - aRhs.getSortOrder();
            }
        });
        return celebrityBioList;
    }

    /**
     * Builds a fresh client on each call. When execute fails, the error is logged and an empty
     * array is returned, so callers get an empty list instead of an exception. A malformed URL or
     * a failed read of the reply still throws IOException.
     */
    private JsonArray getSolrResponse(SolrRequest aRequest) throws IOException {
        String requestParams = aRequest.buildQueryParams();

        // The URL object only feeds the log line, but constructing it rejects a malformed address
        // before any connection is attempted.
        URL url = new URL(m_serviceUrl);
        Log.d("SolrService.getSolrResponse", String.format("url %s, post Parameters: %s", url, requestParams));

        // The first client only supplies default parameters. The client actually used runs on a
        // single-connection manager whose registry holds only an https scheme on port 443, so
        // m_serviceUrl is expected to be an https address.
        DefaultHttpClient client = new DefaultHttpClient();
        SchemeRegistry registry = new SchemeRegistry();
        SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
        registry.register(new Scheme("https", socketFactory, 443));
        SingleClientConnManager mgr = new SingleClientConnManager(client.getParams(), registry);
        DefaultHttpClient httpclient = new DefaultHttpClient(mgr, client.getParams());


        HttpPost httppost = new HttpPost(m_serviceUrl);

        HttpResponse response = null;
        try {

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            // q carries the whole buildQueryParams string. start and rows are also sent as
            // separate form fields taken from the getters, and wt=json asks for the JSON reply
            // that is parsed below.
            nameValuePairs.add(new BasicNameValuePair("q", requestParams));
            nameValuePairs.add(new BasicNameValuePair("wt", "json"));
            nameValuePairs.add(new BasicNameValuePair("start", Integer.toString(aRequest.getStart())));
            nameValuePairs.add(new BasicNameValuePair("rows", Integer.toString(aRequest.getRows())));

            // sort and fl are sent only when present, since the getters return null for empty
            // lists.
            String sortString = aRequest.getSortString();
            if (sortString != null && sortString.length() > 0) {
                nameValuePairs.add(new BasicNameValuePair("sort", sortString));
            }

            String fields = aRequest.getFieldsFilter();
            if (fields != null && fields.length() > 0) {
                nameValuePairs.add(new BasicNameValuePair("fl", fields));
            }


            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs);
            // The form entity is repeatable, so reading its content for these log lines does not
            // use up the body the client later sends.
            Log.d("SolrService", String.format("======> SPOTLIGHT: %s", IOUtils.toString(entity.getContent())));
            httppost.setEntity(entity);

            Log.d("SolrService.getSolrResponse", String.format("request =  %s",
                    inputStreamToString(httppost.getEntity().getContent()).toString()));

            httppost.getEntity().getContent().reset();

            Log.d("SolrService.getSolrResponse", String.format("httpPost %s", httppost.toString()));

            // Execute HTTP Post Request
            response = httpclient.execute(httppost);
        } catch (ClientProtocolException e) {
            Log.e("SolrService.SolrService.getSolrResponse",String.format("Failed to get solr respose %s",httppost.getEntity()),e);
        } catch (IOException e) {
            Log.e("SolrService.SolrService.getSolrResponse",String.format("Failed to get solr respose %s",httppost.getEntity()),e);
        }

        JsonArray asJsonArray;
        if (response != null) {

            String responseBody;
            // The stream is closed and the manager shut down even when reading fails. The
            // no-response path below shuts the manager down too.
            InputStream content = response.getEntity().getContent();
            try {
                responseBody = IOUtils.toString(content);
            } finally {
                IOUtils.closeQuietly(content);
                mgr.shutdown();
            }

            JsonParser parser = new JsonParser();

            // Expects Solr's JSON shape: a top-level object whose response member holds the docs
            // array.
            JsonObject root = parser.parse(responseBody).getAsJsonObject();
            JsonObject rootAsJsonObject = root.getAsJsonObject("response");
            asJsonArray = rootAsJsonObject.getAsJsonArray("docs");
        } else {
            mgr.shutdown();
            asJsonArray = new JsonArray();
        }
        return asJsonArray;
    }

    /**
     * Used only for logging. The lines are joined without their line breaks, and the stream is
     * left open.
     */
    private StringBuilder inputStreamToString(InputStream is) throws IOException {
        String line = "";
        StringBuilder total = new StringBuilder();

        // Wrap a BufferedReader around the InputStream
        BufferedReader rd = new BufferedReader(new InputStreamReader(is));

        // Read response until the end
        while ((line = rd.readLine()) != null) {
            total.append(line);
        }

        // Return full string
        return total;
    }

    /**
     * aOffset becomes start and aRows becomes rows. Every doc becomes a Celebrity in server order,
     * with no validation, type filter or sorting.
     */
    public List<Celebrity> fetchCelebrities(int aRows, int aOffset) throws IOException {
        List<Celebrity> celebrityList = new ArrayList<Celebrity>();
        CelebritySolrRequest request = new CelebritySolrRequest();
        request.setStart(aOffset);
        request.setRows(aRows);

        JsonArray docs = getSolrResponse(request);

        for (JsonElement e : docs) {
            JsonObject contentJson = (JsonObject) e;

            Celebrity celebrity = new Celebrity();
            celebrity.populateFromJson(contentJson);

            celebrityList.add(celebrity);
        }

        return celebrityList;
    }

    /**
     * Sets no paging of its own and maps each returned doc to a Celebrity in server order.
     */
    public List<Celebrity> fetchSuggestedCelebrities() throws IOException {
        List<Celebrity> celebrityList = new ArrayList<Celebrity>();
        CelebritySolrRequest request = new CelebritySolrRequest();

        request.setSuggested(true);

        JsonArray docs = getSolrResponse(request);

        for (JsonElement e : docs) {
            JsonObject contentJson = (JsonObject) e;
            Celebrity celebrity = new Celebrity();
            celebrity.populateFromJson(contentJson);
            celebrityList.add(celebrity);

        }

        return celebrityList;
    }


    /**
     * Only the newest Hero doc matters: sorting by modified_at descending puts it at index 0. Its
     * groups array becomes ContentGroup objects in array order, and no Hero doc gives an empty
     * list.
     */
    public List<ContentGroup> fetchContentGroups() throws IOException {
        List<ContentGroup> contentGroupList = new ArrayList<ContentGroup>();

        SolrRequest request = new SolrRequest();
        request.appendCondition("doc_type", "Hero", null);
        request.addSort("modified_at", SolrRequest.TISolrSortOrder.TISolrSortOrderDescending);

        JsonArray docs = getSolrResponse(request);

        if (docs.size() > 0) {
            JsonElement latestHeroDoc = docs.get(0); // we need the one with the latest modified date
            JsonObject asJsonObject = latestHeroDoc.getAsJsonObject();
            JsonArray groupsArray = asJsonObject.get("groups").getAsJsonArray(); // now we have content_groups in json, we need to parse them
            for (JsonElement groupElm : groupsArray) {
                // each content group is stored as a JSON string
                String groupJsonString = groupElm.getAsString();
                JsonObject groupJsonObj = parseGroupString(groupJsonString);
                ContentGroup contentGroup = new ContentGroup();
                contentGroup.populateFromJson(groupJsonObj); // we have the content group, let's populate params one by one
                contentGroupList.add(contentGroup);
            }
        }

        return contentGroupList;
    }

    /**
     * Gson's getAsJsonObject throws IllegalStateException when the text parses to something other
     * than an object, such as an array.
     */
    protected JsonObject parseGroupString(String groupJsonString) {
        JsonParser parser = new JsonParser();
        JsonElement elm = parser.parse(groupJsonString);
        return elm.getAsJsonObject();

    }
}
