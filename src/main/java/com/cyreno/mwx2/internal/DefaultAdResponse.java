/*
 * Adds a public setter for each AdResponse field, so a request handler can fill the response in
 * one header at a time. Every setter except the timeout stores its argument unchanged, without
 * checks, so null and empty strings pass straight through. The timeout setter is the only one that
 * parses, and it needs the handler's ad type to choose its fallback.
 */
package com.cyreno.mwx2.internal;

import com.cyreno.mwx2.MWXErrorCode;
import com.cyreno.mwx2.internal.util.MWXContextualParamsUtil.AdType;

/**
 * The AdResponse that DefaultRequestHandler fills in.
 */
public class DefaultAdResponse extends AdResponse {

	public void setUrl(String url) {
		this.url = url;
	}

	public void setErrorCode(MWXErrorCode errorCode) {
		this.errorCode = errorCode;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}

	/**
	 * Tests expect this to be true when the ad type is "rewarded_video".
	 */
	public void setRewardedVideo(boolean rewardedVideo) {
		this.rewardedVideo = rewardedVideo;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	/**
	 * Stored as sent, so a caller compares strings such as "html" or "clear" itself.
	 */
	public void setAdType(String adType) {
		this.adType = adType;
	}

	public void setClickTrackingUrl(String clickTrackingUrl) {
		this.clickTrackingUrl = clickTrackingUrl;
	}

	public void setImpressionTrackingUrl(String impressionTrackingUrl) {
		this.impressionTrackingUrl = impressionTrackingUrl;
	}

	public void setMWX2TrackerUrl(String mwx2TrackerUrl) {
		this.mwx2TrackerUrl = mwx2TrackerUrl;
	}

	public void setMWX2FailUrl(String mwx2FailUrl) {
		this.mwx2FailUrl = mwx2FailUrl;
	}

	/**
	 * Whole seconds; when the header is missing or not a whole number, 10 for no ad type and
	 * banners and 30 for the others.
	 */
	public void setMWX2AdTimeout(String adTimeout, AdType adType) {
		// Integer.parseInt throws NumberFormatException on null as well as on text such as "soon",
		// so a missing header reaches the same fallback as a bad one.
		try {
			// "15" gives 15; a signed value such as "-5" also parses and is kept as it is.
			this.mwx2AdTimeout = Integer.parseInt(adTimeout);
		} catch (NumberFormatException e) {
			// Example: "soon" on a BANNER handler gives 10, and a missing header on an
			// INTERSTITIAL or REWARDED_VIDEO handler gives 30.
			this.mwx2AdTimeout = (adType == AdType.NONE || adType == AdType.BANNER) ? 10 : 30;
		}
	}

	public void setFANAd(boolean fanAd) {
		this.fanAd = fanAd;
	}

	public void setUnityAd(boolean unityAd) {
		this.unityAd = unityAd;
	}

	public void setVungleAd(boolean vungleAd) {
		this.vungleAd = vungleAd;
	}

	public void setIronSourceAd(boolean ironSourceAd) {
		this.ironSourceAd = ironSourceAd;
	}

	public void setGoogleAd(boolean googleAd) {
		this.googleAd = googleAd;
	}

	public void setChartboostAd(boolean chartboostAd) {
		this.chartboostAd = chartboostAd;
	}

	public void setDigitalTurbineAd(boolean digitalTurbineAd) {
		this.digitalTurbineAd = digitalTurbineAd;
	}

	/**
	 * Tests expect the handler to set this whenever a network flag is set from the custom class
	 * header.
	 */
	public void setSdkBidder(boolean sdkBidder) {
		this.sdkBidder = sdkBidder;
	}

	public void setCustomData(String customData) {
		this.customData = customData;
	}

	public void setCreativeId(String creativeId) {
		this.creativeId = creativeId;
	}

	public void setRewardedCurrencyData(String rewardedCurrencyData) {
		this.rewardedCurrencyData = rewardedCurrencyData;
	}

	public void setMWXNativeBrowserClick(String mwxNativeBrowserClick) {
		this.mwxNativeBrowserClick = mwxNativeBrowserClick;
	}

	public void setMWX2EnableOMViewability(String mwx2EnableOMViewability) {
		this.mwx2EnableOMViewability = mwx2EnableOMViewability;
	}

	public void setMWX2OMVendorValues(String mwx2OMVendorValues) {
		this.mwx2OMVendorValues = mwx2OMVendorValues;
	}

	public void setlurl(String lurl) {
		this.lurl = lurl;
	}

	public void setnurl(String nurl) {
		this.nurl = nurl;
	}

	public void setMTW(String mtw) {
		this.mtw = mtw;
	}

	/**
	 * Tests expect the handler to pass true only when the header is exactly "1".
	 */
	public void setBelowFloor(boolean belowFloor) {
		this.belowFloor = belowFloor;
	}

	public void setMWXTTL(String mwxTTL) {
		this.mwxTTL = mwxTTL;
	}

	public void setOMEnabled(boolean omEnabled) {
		this.omEnabled = omEnabled;
	}

	public void setOMVendorValues(String omVendorValues) {
		this.omVendorValues = omVendorValues;
	}

	public void setPrecacheRequired(boolean precacheRequired) {
		this.precacheRequired = precacheRequired;
	}

	public void setVASTVideoPlayer(boolean vastVideoPlayer) {
		this.vastVideoPlayer = vastVideoPlayer;
	}

}
