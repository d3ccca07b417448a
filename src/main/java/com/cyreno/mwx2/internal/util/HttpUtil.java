/*
 * Opens an HTTP connection to a URL string and sets the user agent as its User-Agent header only
 * when one is given.
 */
package com.cyreno.mwx2.internal.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpUtil {

	/**
	 * Private, so the class serves only as a holder for its static method.
	 */
	private HttpUtil() {

	}

	/**
	 * Opens the connection without connecting, so the caller may still set the method and output.
	 */
	public static HttpURLConnection getHttpUrlConnection(String url, String userAgent) throws IOException {
		// A string that is not a URL throws MalformedURLException here; the cast needs an http or
		// https scheme, because other schemes yield other connection types.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		if (userAgent != null) {
			connection.setRequestProperty("User-Agent", userAgent);
		}
		return connection;
	}

}
