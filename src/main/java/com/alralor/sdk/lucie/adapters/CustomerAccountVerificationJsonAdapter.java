/*
 * Parses a verification response as a JSON object and returns its userId string; a missing,
 * non-string or empty id and malformed JSON all fail with DataAdapterException code -205.
 */
package com.alralor.sdk.lucie.adapters;

import android.text.TextUtils;

import com.alralor.sdk.lucie.service.DataAdapterException;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerAccountVerificationJsonAdapter extends DataAdapterBase implements DataAdapter<String> {
    
    private static String LOG_TAG = CustomerAccountVerificationJsonAdapter.class.getSimpleName();

    @Override
    public String adapt(InputStream inputStream) throws DataAdapterException {

	String jsonString = (String) super.adapt(inputStream);
	
	try {
	    JSONObject loginJsonArray = new JSONObject(jsonString);
	    // get throws JSONException when userId is absent, which lands in the catch below; a number
	    // or JSON null instead fails the instanceof check.
	    Object userIdValue = loginJsonArray.get("userId");
	    if (!(userIdValue instanceof String)) {
		throw new DataAdapterException("user id not found", -205);
	    }
	    String userId = (String) userIdValue;
	    
	    // An empty string is rejected with the same code as a missing id.
	    if (TextUtils.isEmpty(userId)) {
		throw new DataAdapterException("user id not found", -205);
	    }
	    
	    return userId;
	} catch (JSONException jsonException) {
	    throw new DataAdapterException("Error while parsing verification response", -205);
	}
    }
}
