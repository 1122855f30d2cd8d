/*
 * Parses the response text as a JSON object and hands it to Entitlements.instanceFromJsonObject;
 * the result is returned as a plain Object because the class implements the raw DataAdapter type.
 */
package com.alralor.sdk.lucie.adapters;

import com.alralor.sdk.lucie.model.Entitlements;
import com.alralor.sdk.lucie.service.DataAdapterException;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class EntitlementsJsonDataAdapter extends DataAdapterBase implements DataAdapter {

    @Override
    public Object adapt(InputStream inputStream) throws RuntimeException {
	
	String jsonString = (String) super.adapt(inputStream);

	try {
	    JSONObject entitlementsJson = new JSONObject(jsonString);
	    Entitlements entitlements = Entitlements.instanceFromJsonObject(entitlementsJson);
	    
	    return entitlements;
	} catch (JSONException jsonException) {
	    // A JSONException from either the parse or instanceFromJsonObject ends up here as code
	    // -205.
	    throw new DataAdapterException("Error while parsing login response", -205);
	}
    }

}
