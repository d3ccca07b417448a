/*
 * Holds a URL builder and a response handler fixed at construction and leaves the GET and POST
 * exchanges to subclasses. Each exchange takes the app's request data and a full URL and returns
 * an AdResponse.
 */
package com.cyreno.mwx2.internal;

/**
 * Sends one ad request and turns the answer into an AdResponse.
 */
public abstract class AdRequestHandler {

	private final AdRequestUrlBuilder requestUrlBuilder;
	private final AdResponseHandler responseHandler;

	public AdRequestHandler(AdRequestUrlBuilder requestUrlBuilder, AdResponseHandler responseHandler) {
		this.requestUrlBuilder = requestUrlBuilder;
		this.responseHandler = responseHandler;
	}

	public AdResponseHandler getResponseHandler() {
		return responseHandler;
	}

	public abstract AdResponse httpGet(RequestData requestData, String requestUrl);

	public abstract AdResponse httpPost(RequestData requestData, String requestUrl);

}
