/*
 * Builds an AuthToken from a login response that is a JSON array. Element 0 holds the auth_token
 * object with the token, community id and both password flags, all required except the community
 * id. Element 1 holds account status, whose sections nextAuthCheck, subscriber, access, tiersInfo
 * and subscriptionUrls are applied only when present. Any JSONException, including a missing
 * element or key, becomes DataAdapterException code -205.
 */
package com.alralor.sdk.lucie.adapters;

import com.alralor.sdk.lucie.model.AuthToken;
import com.alralor.sdk.lucie.service.DataAdapterException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginResponseJsonAdapter extends DataAdapterBase implements DataAdapter<AuthToken> {
    
    private static String LOG_TAG = LoginResponseJsonAdapter.class.getSimpleName();

    @Override
    public AuthToken adapt(InputStream inputStream)
	    throws DataAdapterException {
	
	AuthToken authToken = new AuthToken();

	String jsonString = (String) super.adapt(inputStream);

	try {
	    JSONArray loginJsonArray = new JSONArray(jsonString);
	    // get(0) throws JSONException for an empty array.
	    JSONObject jsonObject = (JSONObject) loginJsonArray.get(0);
	    JSONObject authTokenJson = jsonObject.getJSONObject("auth_token");
	    // The token key is required; if it is absent, get throws and the whole login fails.
	    authToken.setToken((String) authTokenJson.get("token"));
	    
	    // Check to see that community ID is not missing or null.
	    if (authTokenJson.has("communityId") && !authTokenJson.isNull("communityId")) {
		authToken.setCommunityId((String) authTokenJson.get("communityId"));
	    } else {
		authToken.setCommunityId(null);
	    }
	    
	    // Both flags are required and must be JSON booleans to pass the casts.
	    authToken.setDefaultPassword((Boolean) authTokenJson.get("defaultPassword"));
	    authToken.setPasswordExpired((Boolean) authTokenJson.get("passwordExpired"));
	    
	    String token = authToken.getToken();
	    // A blank token such as "  " is rejected even though parsing succeeded.
	    if (token == null || token.trim().length() == 0) {
		    throw new DataAdapterException("Authentication token not found", -205);
	    }
	    
	    // Element 1 is required too; an array of length 1 throws JSONException here and the login
	    // fails.
	    JSONObject accountStatusJsonObject = (JSONObject) loginJsonArray.get(1);
	    
	    if (accountStatusJsonObject.has("nextAuthCheck")) {
		// getLong also accepts a numeric string, so "300" and 300 both store 300 seconds.
		authToken.setNextAuthCheckInSeconds(accountStatusJsonObject.getLong("nextAuthCheck"));
	    }
	    
	    //Handle Subscriber Object
	    if (accountStatusJsonObject.has("subscriber")) {
		
		JSONObject subscriberJson = accountStatusJsonObject.getJSONObject("subscriber");
		// Initializes, in place, the subscriber object that the AuthToken returns.
		authToken.getLucieSubscriber().initWithJSONDictionary(subscriberJson);
	    }
	   
	    //Handle Subscriber Access object
	    if (accountStatusJsonObject.has("access")) {
		JSONArray accessJson = accountStatusJsonObject.getJSONArray("access");

		// Only the first access entry is read; an empty array leaves the access data and the
		// active flag as they were.
		if (accessJson.length() > 0) {
		    JSONObject accessJsonObj = accessJson.getJSONObject(0);
		    authToken.getSubscriberAccess().initWithJSONDictionary(accessJsonObj);
		    authToken.setSubscriberActive(authToken.getSubscriberAccess().isActiveSubscription());
		}
	    }
	    
	    //Handle tiers info
	    if (accountStatusJsonObject.has("tiersInfo")) {
		JSONObject tiersInfo = accountStatusJsonObject.getJSONObject("tiersInfo");
		authToken.getSubscriberTier().initWithJSONDictionary(tiersInfo);
	    }
	    
	    //Handle subscription urls
	    if (accountStatusJsonObject.has("subscriptionUrls")) {
		// Copies each entry as a string in order; an empty array still sets an empty list.
		JSONArray urlArray = accountStatusJsonObject.getJSONArray("subscriptionUrls");
	    
		List<String> urls = new ArrayList<String>();
		for (int idx = 0; idx < urlArray.length(); idx++) {
		    String url = urlArray.getString(idx);
		    urls.add(url);
		}
		authToken.setSubscriptionUrls(urls);
	    }
	    
	} catch (JSONException jsonException) {
	    throw new DataAdapterException("Error while parsing login response", -205);
	}
	
	return authToken;
    }
}
