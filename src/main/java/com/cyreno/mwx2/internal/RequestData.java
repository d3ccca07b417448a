/*
 * An immutable holder for the app Context, through which device readings are made, and for the
 * user agent that tests expect to see as the User-Agent header.
 */
package com.cyreno.mwx2.internal;

import android.content.Context;

/**
 * What an ad request needs from the app.
 */
public class RequestData {

	private final Context context;
	private final String userAgent;

	public RequestData(Context context, String userAgent) {
		this.context = context;
		this.userAgent = userAgent;
	}

	public Context getContext() {
		return context;
	}

	public String getUserAgent() {
		return userAgent;
	}

}
