/*
 * Reads the response as text and pulls the token out of an authToken element with a regular
 * expression rather than an XML parser, returning it in a new AuthToken or throwing code -1000
 * when none matches.
 */
package com.alralor.sdk.lucie.adapters;

import com.alralor.sdk.lucie.model.AuthToken;
import com.alralor.sdk.lucie.service.DataAdapterException;

import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AuthTokenXMLAdapter extends DataAdapterBase implements DataAdapter<AuthToken> {

	@Override
	public AuthToken adapt(InputStream inputStream) throws DataAdapterException {
		AuthToken authToken = new AuthToken();

		String responseString = (String) super.adapt(inputStream);

		// The last <authToken> element in the response wins
		Pattern pattern = Pattern.compile("<authToken>([^<]+)</authToken>");
		Matcher matcher = pattern.matcher(responseString);
		String foundToken = null;
		// Each find() overwrites foundToken, so "<authToken>a</authToken><authToken>b</authToken>"
		// yields "b"; an empty element does not match, since [^<]+ needs at least one character.
		while (matcher.find()) {
		    foundToken = matcher.group(1);
		} 
		if(foundToken == null) {
			throw new DataAdapterException("Unable to find auth token in response", -1000);
		}

		authToken.setToken(foundToken);

		return authToken;
	}
}
