/*
 * Reads a JSON object whose subscriptionUrls array holds single-key objects and flattens them into
 * a map from each key to its value as text. Unlike SubscriptionUrlsJsonDataAdapter, it keeps
 * whatever keys arrive instead of looking up a fixed list. Any parse problem, including an empty
 * object in the array, fails with code -200.
 */
package com.alralor.sdk.lucie.adapters;

import com.alralor.sdk.lucie.service.DataAdapterException;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LucieDynamicSettingsAdapter extends DataAdapterBase implements DataAdapter {
    
    private static String LOG_TAG = SubscriptionUrlsJsonDataAdapter.class.getSimpleName();
    
    private static final String SUBSCRIPTIONS_URL_KEY = "subscriptionUrls";

    @SuppressWarnings("rawtypes")
    @Override
    public Object adapt(InputStream inputStream) throws DataAdapterException {
	
	Map<String, String> subscriptionUrlsMap = new HashMap<String, String>();
	
	try {
	    String jsonString = (String) super.adapt(inputStream);
	    
	    JSONObject mainJsonObj = new JSONObject(jsonString);
	    JSONArray subscriptionUrlsJsonArray = mainJsonObj.getJSONArray(SUBSCRIPTIONS_URL_KEY);
	    
	    String key;
	    String value;
	    int jsonArrayLength = subscriptionUrlsJsonArray.length();
	    for (int index = 0; index < jsonArrayLength; index++) {
		JSONObject subscriptionUrlsJson = subscriptionUrlsJsonArray.getJSONObject(index);
		Iterator iterator = subscriptionUrlsJson.keys();
		if (!iterator.hasNext()) {
		    throw new DataAdapterException("Error while parsing subscriptionUrls response", -200);
		}
		// Only the first key the iterator yields is used, and JSONObject key order is not defined,
		// so for an object with several keys which one is kept is not fixed.
		key = iterator.next().toString();
		
		// toString turns numbers and booleans into text, and a later object with the same key
		// replaces the earlier value: [{"a":"x"},{"a":"y"}] yields a -> y.
		value = subscriptionUrlsJson.get(key).toString();
		subscriptionUrlsMap.put(key, value);
	    }
	} catch (JSONException e) {
	    // Also reached when subscriptionUrls is missing or not an array, or when an element is not
	    // an object.
	    throw new DataAdapterException("Error while parsing subscriptionUrls response", -200);
	}
	
	return subscriptionUrlsMap;
    }
}
