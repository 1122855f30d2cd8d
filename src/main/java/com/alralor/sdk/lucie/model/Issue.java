/*
 * Holds one issue entry from a Lucie entitlement response and fills it from JSON.
 * instanceFromJsonObject creates an empty Issue and hands the object to
 * setAttributesFromJsonObject. That method reads every field in its own try block. A missing or
 * mistyped key therefore leaves only that field at its current value (null, 0 or false on a new
 * object), while the other fields still load. Custom name/value pairs come from the "custom"
 * array.
 */
package com.alralor.sdk.lucie.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Issue {

    private String id;
    private long publishDate;
    private String productId;
    private boolean checkStore;
    private String name;
    private boolean isParent;
    private String minApplicationVersion;
    private long purchaseDate;
    private String magazineUrl;
    private String iat;
    private int parentId;
    /**
     * Null when the "custom" array is missing or empty; individual slots are null for entries that
     * failed to parse.
     */
    private IssueCustom[] custom;

    public String getId() {
        return this.id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public long getPublishDate() {
        return this.publishDate;
    }

    public void setPublishDate(long publishDate) {
        this.publishDate = publishDate;
    }

    public String getProductId() {
        return this.productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public boolean isCheckStore() {
        return this.checkStore;
    }

    public void setCheckStore(boolean checkStore) {
        this.checkStore = checkStore;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isParent() {
        return this.isParent;
    }

    public void setParent(boolean parent) {
        this.isParent = parent;
    }

    public String getMinApplicationVersion() {
        return this.minApplicationVersion;
    }

    public void setMinApplicationVersion(String minApplicationVersion) {
        this.minApplicationVersion = minApplicationVersion;
    }

    public long getPurchaseDate() {
        return this.purchaseDate;
    }

    public void setPurchaseDate(long purchaseDate) {
        this.purchaseDate = purchaseDate;
    }

    public String getMagazineUrl() {
        return this.magazineUrl;
    }

    public void setMagazineUrl(String magazineUrl) {
        this.magazineUrl = magazineUrl;
    }

    public String getIat() {
        return this.iat;
    }

    public void setIat(String iat) {
        this.iat = iat;
    }

    public int getParentId() {
        return this.parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public IssueCustom[] getCustom() {
        return this.custom;
    }

    public void setCustom(IssueCustom[] custom) {
        this.custom = custom;
    }

    /**
     * Construct from a JSON object including a Lucie issue.
     * 
     * @param dictionary
     * @return
     */
    public static Issue instanceFromJsonObject(JSONObject dictionary) {

        Issue issue = new Issue();

        issue.setAttributesFromJsonObject(dictionary);

        return issue;
    }

    /**
     * Only overwrites fields whose keys are present and readable, so calling it on an existing
     * Issue merges new values over old ones instead of resetting them.
     */
    public void setAttributesFromJsonObject(JSONObject dictionary) {

        try {
            this.id = dictionary.getString("id");
        } catch (JSONException e) {
        }
        try {
            this.name = dictionary.getString("name");
        } catch (JSONException e) {
        }
        try {
            this.iat = dictionary.getString("iat");
        } catch (JSONException e) {
        }
        try {
            this.productId = dictionary.getString("product_id");
        } catch (JSONException e) {
        }
        try {
            this.checkStore = dictionary.getBoolean("check_store");
        } catch (JSONException e) {
        }
        try {
            this.purchaseDate = dictionary.getLong("purchase_date");
        } catch (JSONException e) {
        }
        try {
            this.magazineUrl = dictionary.getString("magazine_url");
        } catch (JSONException e) {
        }
        try {
            this.publishDate = dictionary.getLong("publish_date");
        } catch (JSONException e) {
        }
        try {
            this.minApplicationVersion = dictionary.getString("min_application_version");
        } catch (JSONException e) {
        }
        try {
            this.isParent = dictionary.getBoolean("is_parent");
        } catch (JSONException e) {
        }
        try {
            // Read as an int while "id" is read as a string, so the two fields are not directly
            // comparable.
            this.parentId = dictionary.getInt("parent_id");
        } catch (JSONException e) {
        }

        try {
            JSONArray customIssues = dictionary.getJSONArray("custom");
            int customeIssueCount = customIssues.length();
            // An empty array leaves custom as it was (null on a fresh Issue), not a zero-length
            // array.
            if (customeIssueCount > 0) {
                this.custom = new IssueCustom[customeIssueCount];
            }
            for (int idx = 0; idx < customeIssueCount; idx++) {
                // The inner try isolates each element. With three entries where the second lacks
                // "value", slots 0 and 2 are filled and slot 1 stays null, because the partly
                // built IssueCustom is never stored.
                try {
                    JSONObject custom = customIssues.getJSONObject(idx);
                    // Each element wraps its pair under an "issueCustom" key that holds string
                    // "name" and "value" fields.
                    JSONObject issueCustomJson = custom.getJSONObject("issueCustom");
                    IssueCustom issueCustom = new IssueCustom();
                    issueCustom.setName(issueCustomJson.getString("name"));
                    issueCustom.setValue(issueCustomJson.getString("value"));
                    this.custom[idx] = issueCustom;
                } catch (JSONException e1) {
                }
            }
        } catch (JSONException e) {
        }
    }
}
