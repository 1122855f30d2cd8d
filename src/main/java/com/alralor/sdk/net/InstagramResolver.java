package com.alralor.sdk.net;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns an Instagram post page url (http(s)://[www.]instagram.com/p/CODE/) into a url of the
 * post's image.
 */
public class InstagramResolver {

	private static final Pattern POST_URL = Pattern
			.compile("(?i)^https?://(?:www\\.)?instagram\\.com/p/([^/?#]+)/?(?:[?#].*)?$");

	public static boolean canResolve(String url) {
		return url != null && POST_URL.matcher(url).matches();
	}

	// No network I/O: POST/media/?size=l redirects to the large image, which the image fetcher's http client follows.
	public static String resolve(String url) throws IOException {
		if (url == null) {
			return null;
		}
		Matcher matcher = POST_URL.matcher(url);
		if (!matcher.matches()) {
			return null;
		}
		return "https://instagram.com/p/" + matcher.group(1) + "/media/?size=l";
	}

}
