/*
 * Builds an Entitlements and its AuthToken from a Lucie JSON response. instanceFromJsonObject
 * reads each optional top-level key in turn and fills, in place, the access, tier and subscriber
 * objects the new AuthToken already holds. It builds the issue array through
 * Issue.instanceFromJsonObject. A JSONException at any key stops the reading of all later keys,
 * but the partly filled token is still attached and returned.
 */
package com.alralor.sdk.lucie.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Top level entitlement content from Lucie.
 */
public class Entitlements {

    private AuthToken authToken;
    /**
     * Stays null when the response has no "issues" key.
     */
    public Issue[] issues;

    /**
     * Create Entitlement from a JSONObject
     * 
     * @param dictionary
     * @return
     */
    public static Entitlements instanceFromJsonObject(JSONObject dictionary) {
        Entitlements entitlements = new Entitlements();
        AuthToken authToken = new AuthToken();

        try {
            if (dictionary.has("access")) {
                JSONArray accessJson = (JSONArray) dictionary.getJSONArray("access");
                // Only the first access entry is read; an empty array leaves the token's default
                // access object and an inactive flag.
                if (accessJson.length() > 0) {
                    JSONObject accessJsonObj = accessJson.getJSONObject(0);
                    authToken.getSubscriberAccess().initWithJSONDictionary(accessJsonObj);
                    // Must follow initWithJSONDictionary, because it copies the flag that call has
                    // just parsed.
                    authToken.setSubscriberActive(authToken.getSubscriberAccess()
                            .isActiveSubscription());
                }
            }
            if (dictionary.has("tiersInfo")) {
                JSONObject tiersInfo = (JSONObject) dictionary.getJSONObject("tiersInfo");
                authToken.getSubscriberTier().initWithJSONDictionary(tiersInfo);
            }

            if (dictionary.has("subscriptionUrls")) {
                JSONArray urlArray = dictionary.getJSONArray("subscriptionUrls");
                List<String> urls = new ArrayList<String>();
                for (int idx = 0; idx < urlArray.length(); idx++) {
                    String url = urlArray.getString(idx);
                    urls.add(url);
                }
                authToken.setSubscriptionUrls(urls);
            }

            if (dictionary.has("subscriber")) {
                JSONObject subscriberJson = (JSONObject) dictionary.getJSONObject("subscriber");
                authToken.getLucieSubscriber().initWithJSONDictionary(subscriberJson);
            }

            if (dictionary.has("nextAuthCheck")) {
                String nextAuthCheckString = dictionary.getString("nextAuthCheck");
                // The value is read as text and then parsed, so "3600" gives 3600; a non-numeric
                // value raises NumberFormatException, which the JSONException catch below does not
                // handle, so it reaches the caller.
                long nextAuthCheck = Long.parseLong(nextAuthCheckString);
                authToken.setNextAuthCheckInSeconds(nextAuthCheck);
            }

            if (dictionary.has("communityId")) {
                authToken.setCommunityId((String) dictionary.get("communityId"));
            }
            if (dictionary.has("issues")) {
                // Process the issues in this object.

                JSONArray jsonIssues = (JSONArray) dictionary.getJSONArray("issues");
                int issuesCount = jsonIssues.length();

                entitlements.issues = new Issue[issuesCount];

                for (int idx = 0; idx < issuesCount; idx++) {
                    JSONObject issuesJson = jsonIssues.getJSONObject(idx);

                    // Each array element wraps its issue under an "issue" key, as in
                    // [{"issue":{...}}].
                    JSONObject issueJson = (JSONObject) issuesJson.getJSONObject("issue");
                    Issue issue = Issue.instanceFromJsonObject(issueJson);
                    entitlements.issues[idx] = issue;
                }

            }
        } catch (JSONException e) {
            // The keys after the one that failed are skipped, and issue slots after a failed
            // element stay null.
            e.printStackTrace();
        }

        // Attached even when parsing stopped early, so callers always get a non-null token.
        entitlements.authToken = authToken;
        return entitlements;
    }

    public AuthToken getAuthToken() {
        return this.authToken;
    }

}
