/*
 * Turns the text read by the base adapter into a JSONObject for further reading; text that is not
 * a JSON object raises DataAdapterException with code -200.
 */
package com.alralor.sdk.lucie.adapters;

import com.alralor.sdk.lucie.service.DataAdapterException;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class DataAdapterBaseJson extends DataAdapterBase {
    
    @Override
    public Object adapt(InputStream inputStream) throws RuntimeException {
	
	String jsonString = (String) super.adapt(inputStream);

	try {
	    JSONObject loginJsonArray = new JSONObject(jsonString);
	    
	    return loginJsonArray;
	} catch (JSONException jsonException) {
	    // This compiles under the throws RuntimeException clause because DataAdapterException is
	    // unchecked.
	    throw new DataAdapterException("Error while parsing response json", -200);
	}
    }
}
