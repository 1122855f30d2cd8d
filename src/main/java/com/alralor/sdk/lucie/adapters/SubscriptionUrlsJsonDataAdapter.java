/*
 * Looks up a fixed set of eight names in the subscriptionUrls array of a JSON response. It returns
 * a map that always holds all eight keys, each mapped to the first string value found for it or to
 * null. Every name is searched across the array's objects in order, so the result does not depend
 * on how the values are spread over those objects.
 */
package com.alralor.sdk.lucie.adapters;

import com.alralor.sdk.lucie.service.DataAdapterException;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionUrlsJsonDataAdapter extends DataAdapterBase implements DataAdapter {
    
    private static String LOG_TAG = SubscriptionUrlsJsonDataAdapter.class.getSimpleName();
    
    private static final String SUBSCRIPTIONS_URL_KEY = "subscriptionUrls";

    @Override
    public Object adapt(InputStream inputStream) throws DataAdapterException {
	
	//required tokens to search for the urls
	String[] tokensToSearch = {"cgi.mobile.license.agreement", "microsite_mobile_subscription_url", "mobile_login_pattern", "mobile_suboffer_btm", "mobile_suboffer_overlay", "mobile_suboffer_pattern", "tcs_customer_service_url", "wes_mobile_subscription_url"};
	
	Map<String, String> subcriptionUrlsMap = new HashMap<String, String>();
	
	try {
	    String jsonString = (String) super.adapt(inputStream);
	    
	    JSONObject mainJsonObj = new JSONObject(jsonString);
	    JSONArray subscriptionUrlsJsonArray = mainJsonObj.getJSONArray(SUBSCRIPTIONS_URL_KEY);
	    
	    JSONObject subscriptionUrlsJson;
	    String tokenValue;
	    int jsonArrayLength = subscriptionUrlsJsonArray.length();
	    for (String searchToken : tokensToSearch) {
		// Seeding with null makes the key appear even when no object in the array has it.
		subcriptionUrlsMap.put(searchToken, null);
		
		// Scans the objects in array order and stops at the first that has the name: for
		// [{"mobile_login_pattern":"a"},{"mobile_login_pattern":"b"}] the map gets "a".
		for (int index = 0; index < jsonArrayLength; index++) {
		    subscriptionUrlsJson = subscriptionUrlsJsonArray.getJSONObject(index);
		    try {
			    // A missing name throws JSONException, which the catch below turns into a move to
			    // the next object.
			    tokenValue = (String) subscriptionUrlsJson.get(searchToken);
			    subcriptionUrlsMap.put(searchToken, tokenValue);
			    break;
		    } catch (JSONException e) {
			continue;
		    }
		}
	    }
	} catch (JSONException e) {
	    // Reached when the text is not a JSON object, subscriptionUrls is missing or not an array,
	    // or an element is not an object, since getJSONObject sits outside the inner try.
	    throw new DataAdapterException("Error while parsing subscriptionUrls response", -200);
	}
	
	return subcriptionUrlsMap;
    }
}
