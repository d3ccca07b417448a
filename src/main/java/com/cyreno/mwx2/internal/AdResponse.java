/*
 * A read-only view of one request's outcome: the fields are protected and only getters are public,
 * so a subclass in this package fills them in while callers only read. Fields left unset keep Java
 * defaults: null, false or zero. Tests expect errorCode to stay null on success, and the ad fields
 * such as response and clickTrackingUrl to stay null when there is no fill.
 */
package com.cyreno.mwx2.internal;

import com.cyreno.mwx2.MWXErrorCode;

/**
 * The outcome of one ad request: an error code, or the ad's body and the values its headers gave.
 * Header values stay as the server sent them, except the ad timeout, kept in whole seconds.
 */
public abstract class AdResponse {

	protected String url;
	protected MWXErrorCode errorCode;
	/**
	 * Kept alongside INTERNAL_ERROR; tests expect a MalformedURLException here when the URL cannot
	 * be parsed.
	 */
	protected Exception exception;
	protected boolean rewardedVideo;
	/**
	 * The body with surrounding whitespace trimmed: tests expect "  <b>Ad</b>\n" to arrive as
	 * "<b>Ad</b>".
	 */
	protected String response;
	/**
	 * Raw ad type value; tests treat "clear", or no value on GET, as no fill.
	 */
	protected String adType;
	protected String clickTrackingUrl;
	protected String impressionTrackingUrl;
	protected String mwx2TrackerUrl;
	protected String mwx2FailUrl;
	protected int mwx2AdTimeout;
	protected boolean fanAd;
	protected boolean unityAd;
	protected boolean vungleAd;
	protected boolean ironSourceAd;
	protected boolean googleAd;
	protected boolean chartboostAd;
	protected boolean digitalTurbineAd;
	/**
	 * Tests expect this to be true together with exactly one network flag when the custom class
	 * header names that network, for example "vungle".
	 */
	protected boolean sdkBidder;
	protected String customData;
	protected String creativeId;
	protected String rewardedCurrencyData;
	protected String mwxNativeBrowserClick;
	/**
	 * Raw header text, while omEnabled below is its parsed flag; tests expect only "1" to make
	 * that flag true.
	 */
	protected String mwx2EnableOMViewability;
	protected String mwx2OMVendorValues;
	protected String lurl;
	protected String nurl;
	protected String mtw;
	/**
	 * Like precacheRequired and vastVideoPlayer, tests expect this to be true only for the header
	 * value "1", not "true" or "yes".
	 */
	protected boolean belowFloor;
	protected String mwxTTL;
	protected boolean omEnabled;
	protected String omVendorValues;
	protected boolean precacheRequired;
	protected boolean vastVideoPlayer;

	public String getUrl() {
		return url;
	}

	public MWXErrorCode getErrorCode() {
		return errorCode;
	}

	public Exception getException() {
		return exception;
	}

	public boolean isRewardedVideo() {
		return rewardedVideo;
	}

	public String getResponse() {
		return response;
	}

	public String getAdType() {
		return adType;
	}

	public String getClickTrackingUrl() {
		return clickTrackingUrl;
	}

	public String getImpressionTrackingUrl() {
		return impressionTrackingUrl;
	}

	public String getMWX2TrackerUrl() {
		return mwx2TrackerUrl;
	}

	public String getMWX2FailUrl() {
		return mwx2FailUrl;
	}

	public int getMWX2AdTimeout() {
		return mwx2AdTimeout;
	}

	public boolean isFANAd() {
		return fanAd;
	}

	public boolean isUnityAd() {
		return unityAd;
	}

	public boolean isVungleAd() {
		return vungleAd;
	}

	public boolean isIronSourceAd() {
		return ironSourceAd;
	}

	public boolean isGoogleAd() {
		return googleAd;
	}

	public boolean isChartboostAd() {
		return chartboostAd;
	}

	public boolean isDigitalTurbineAd() {
		return digitalTurbineAd;
	}

	public boolean isSdkBidder() {
		return sdkBidder;
	}

	public String getCustomData() {
		return customData;
	}

	public String getCreativeId() {
		return creativeId;
	}

	public String getRewardedCurrencyData() {
		return rewardedCurrencyData;
	}

	public String getMWXNativeBrowserClick() {
		return mwxNativeBrowserClick;
	}

	public String getMWX2EnableOMViewability() {
		return mwx2EnableOMViewability;
	}

	public String getMWX2OMVendorValues() {
		return mwx2OMVendorValues;
	}

	public String getlurl() {
		return lurl;
	}

	public String getnurl() {
		return nurl;
	}

	public String getMTW() {
		return mtw;
	}

	public boolean isBelowFloor() {
		return belowFloor;
	}

	public String getMWXTTL() {
		return mwxTTL;
	}

	public boolean isOMEnabled() {
		return omEnabled;
	}

	public String getOMVendorValues() {
		return omVendorValues;
	}

	public boolean isPrecacheRequired() {
		return precacheRequired;
	}

	public boolean isVASTVideoPlayer() {
		return vastVideoPlayer;
	}

}
