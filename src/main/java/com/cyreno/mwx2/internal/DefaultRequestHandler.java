/*
 * Sends ad requests over HTTP and turns the server's reply into a DefaultAdResponse. httpGet
 * fetches the URL and treats a missing or "clear" ad type header, or a 204 status, as no fill.
 * httpPost builds a JSON body of device, session and consent fields, plus optional postbid and
 * bidder entries, posts it, and then applies the no-fill checks and a non-200 check. Both pass a
 * usable connection to processResponse, which copies the response headers and the UTF-8 body into
 * the response object and stores the click-through URL as the last domain for the ad type. The ad
 * type given at construction, and any bidder or postbid info set before posting, shape the
 * request; with AdType.NONE a successful post returns null without reading a result.
 */
package com.cyreno.mwx2.internal;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import com.cyreno.mwx2.MWXBidderInfo;
import com.cyreno.mwx2.MWXErrorCode;
import com.cyreno.mwx2.MWXSettings;
import com.cyreno.mwx2.internal.util.HttpUtil;
import com.cyreno.mwx2.internal.util.MWXContextualParamsUtil;
import com.cyreno.mwx2.internal.util.MWXContextualParamsUtil.AdType;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class DefaultRequestHandler extends AdRequestHandler {

	/**
	 * Chooses which per-type stats are sent and whether a result is read at all; AdType.NONE turns
	 * httpPost into a send-only call.
	 */
	private AdType adType;
	/**
	 * Each entry becomes a top-level key of the POST body; JSONObject.put replaces on a duplicate
	 * name, so a later bidder overwrites an earlier one, or a fixed key such as "ext".
	 */
	private ArrayList<MWXBidderInfo> bidderInfo;
	/**
	 * Sent as "postbid" only when non-null; it stays set for later requests until replaced.
	 */
	private JSONObject postbidInfo;

	public DefaultRequestHandler(AdRequestUrlBuilder requestUrlBuilder, AdResponseHandler responseHandler, AdType adType) {
		super(requestUrlBuilder, responseHandler);
		this.adType = adType;
	}
	
	public void setBidderInfo(ArrayList<MWXBidderInfo> bidderInfo) {
		this.bidderInfo = bidderInfo;
	}

    public void setPostbidInfo(JSONObject postbidInfo) {
        this.postbidInfo = postbidInfo;
    }

	@Override
	public AdResponse httpGet(RequestData requestData, String requestUrl) {
		DefaultAdResponse adResponse = new DefaultAdResponse();
		HttpURLConnection connection = null;
		String HttpResponseAdType = null;

		// Read the URLConnection
		try {
		    adResponse.setUrl(requestUrl);
			connection = HttpUtil.getHttpUrlConnection(requestUrl, requestData.getUserAgent());
			HttpResponseAdType = connection.getHeaderField(ResponseConstants.AD_TYPE_HEADER);
			// Short-circuit order means the status is only fetched when an ad type header is
			// present; a 200 reply without that header is still no fill.
			if ((HttpResponseAdType == null) || (HttpResponseAdType.equals("clear")) || (connection.getResponseCode() == 204)) {
				adResponse.setErrorCode(MWXErrorCode.NO_FILL);
				return adResponse;
			} else {
				// See if it is rewarded video ad (or normal video)
				if (HttpResponseAdType.equals("rewarded_video"))
					adResponse.setRewardedVideo(true);
				
				// processResponse checks the status again, since this path never compared it with
				// 200.
				return processResponse(connection, adResponse, HttpResponseAdType);
			}
		} catch (Exception e) {
		    // Any failure, including a connection error, is kept on the response as INTERNAL_ERROR
		    // rather than thrown; the finally block disconnects on every return path.
		    adResponse.setException(e);
		    adResponse.setErrorCode(MWXErrorCode.INTERNAL_ERROR);
		    return adResponse;
		} finally {
			if(connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	public AdResponse httpPost(RequestData requestData, String requestUrl) {
		DefaultAdResponse adResponse = new DefaultAdResponse();
		HttpURLConnection connection = null;
		String HttpResponseAdType = null;

		try {
		    // The URL is recorded only for a real ad type, so a send-only request carries none.
		    if(adType != AdType.NONE){
		        adResponse.setUrl(requestUrl);
            }

            // Making locale list into a JSONArray
            JSONArray inputLanguage = new JSONArray();
            // Reads the device-wide locale list from system resources rather than an app override;
            // lowercasing with Locale.US avoids locale-specific case rules such as Turkish dotted
            // i.
            LocaleListCompat localeListCompat = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());
            for (int i = 0; i < localeListCompat.size(); i++) {
                inputLanguage.put(localeListCompat.get(i).getLanguage().toLowerCase(Locale.US));
            }

			Context context = requestData.getContext();

			JSONObject jsonParam = new JSONObject();
			JSONObject ext = new JSONObject();
			ext.put("apilevel", Build.VERSION.SDK_INT);
			ext.put("devicename", Build.MODEL );
			ext.put("totaldisk", MWXContextualParamsUtil.getTotalInternalMemorySize());
			ext.put("diskspace", MWXContextualParamsUtil.getAvailableInternalMemorySize());
			ext.put("headset", MWXContextualParamsUtil.isHeadsetPluggedIn(context));
			ext.put("batterylevel", MWXContextualParamsUtil.getBatteryPercentage(context));
			ext.put("charging", MWXContextualParamsUtil.isDeviceCharging(context));
			ext.put("batterysaver", MWXContextualParamsUtil.isDeviceInPowerSaveMode(context));
            ext.put("darkmode", MWXContextualParamsUtil.isDeviceNightModeEnabled(context));
			ext.put("sessionduration", MWXContextualParamsUtil.getSessionDuration());
			ext.put("fmwname", MWXContextualParamsUtil.isUnity() ? "unity" : "native");
            // Click and impression-depth stats are tracked per ad type, so they are sent only when
            // a type is set.
            if(adType != AdType.NONE){
                ext.put("clickrate", MWXContextualParamsUtil.getClickCount(adType));
                ext.put("lastclick", MWXContextualParamsUtil.getLastClicked(adType));
                ext.put("impdepth", MWXContextualParamsUtil.getImpDepth(adType));
            }
			ext.put("airplane",MWXContextualParamsUtil.isInAirplaneMode(context));
			ext.put("dnd", MWXContextualParamsUtil.isInDoNotDisturbMode(context));
			ext.put("ringmute", MWXContextualParamsUtil.getRingMuteStatus(context));
			ext.put("inputlanguage", inputLanguage);

			// Optional values are added only when present: empty strings and arrays are dropped,
			// and -1 from lastSkip and lastVastClickType means none.
			String radio = MWXContextualParamsUtil.radio(context);
			if(radio != null && radio.length() > 0) {
				ext.put("radio", radio);
			}

			String networktype = MWXContextualParamsUtil.networkType(context);
			if(networktype != null && networktype.length() > 0) {
				ext.put("networktype", networktype);
			}

			String lastdomain = MWXContextualParamsUtil.lastDomain(adType);
			if(lastdomain != null && lastdomain.length() > 0) {
				ext.put("lastdomain", lastdomain);
			}

			int lastSkip = MWXContextualParamsUtil.lastSkip();
			if(lastSkip != -1) {
				ext.put("lastskip", lastSkip);
			}

			int lastClickType = MWXContextualParamsUtil.lastVastClickType();
			if(lastClickType != -1) {
				ext.put("lastclicktype", lastClickType);
			}
			JSONArray audioOutputs = MWXContextualParamsUtil.getAudioOutputs(context);
			if(audioOutputs != null && audioOutputs.length() > 0) {
				ext.put("audiooutputs", audioOutputs);
			}
			JSONArray audioOutputTypes = MWXContextualParamsUtil.getAudioOutputTypes(context);
			if(audioOutputTypes != null && audioOutputTypes.length() > 0) {
				ext.put("audiooutputtypes", audioOutputTypes);
			}
			JSONArray audioInputTypes = MWXContextualParamsUtil.getAudioInputTypes(context);
			if(audioInputTypes != null && audioInputTypes.length() > 0) {
				ext.put("audioinputtypes", audioInputTypes);
			}

			jsonParam.put("osver", Build.VERSION.RELEASE);
			// The offset includes daylight saving at the current instant and is sent as signed
			// whole minutes; for UTC+5:30, 19800000 ms gives 330 and "+330", and for UTC-8,
			// -28800000 ms gives -480 and "-480".
			int UTCtime = TimeZone.getDefault().getOffset(new Date().getTime());
			String UTCsign  = (UTCtime >= 0 ? "+" : "-");
			int UTCminutes = UTCtime / (1000 * 60);
			String UTCoffset = UTCsign + Math.abs(UTCminutes);
			jsonParam.put("utcoffset", UTCoffset);

			// UID2 token
			if (MWXSettings.uid2Token != null) {
				jsonParam.put("uid2token", MWXSettings.uid2Token);
			}

			// TCF string
			if (MWXSettings.tcfString != null) {
				jsonParam.put("tcfstring", MWXSettings.tcfString);
			}

			// Additional consent string
			if (MWXSettings.addConsentString != null) {
				jsonParam.put("addtl_consent", MWXSettings.addConsentString);
			}

			// postbid
            if (postbidInfo != null) {
                jsonParam.put("postbid", postbidInfo);
            }

			// ext is attached after it is fully built; bidder keys come afterwards, so one named
			// "ext" would replace it.
			jsonParam.put("ext", ext);

            if(adType != AdType.NONE && bidderInfo != null){
                for(MWXBidderInfo info : bidderInfo){
                    jsonParam.put(info.name, info.values);
                }
            }
			// The connection is opened only once the body is ready; setDoOutput must be called
			// before getOutputStream or the write fails.
			connection = HttpUtil.getHttpUrlConnection(requestUrl, requestData.getUserAgent());
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json; utf-8");
			connection.setDoOutput(true);

			OutputStream os = connection.getOutputStream();
			// The body is encoded as UTF-8 to match the charset in the Content-Type header.
			byte[] input = jsonParam.toString().getBytes("utf-8");
			os.write(input, 0, input.length);
			
			// Check response code
			int responseCode = connection.getResponseCode();
			
			// Do not do the rest when no ad type is set
            if(adType == AdType.NONE){
                // Send-only requests give the caller null here, while an exception path still
                // returns the response object.
                return null;
            }

			HttpResponseAdType = connection.getHeaderField(ResponseConstants.AD_TYPE_HEADER);

            // Unlike httpGet, a missing ad type header is not no fill here; only "clear" or 204
            // are.
            if ((HttpResponseAdType != null && HttpResponseAdType.equals("clear")) || (responseCode == 204)) {
                adResponse.setErrorCode(MWXErrorCode.NO_FILL);
                return adResponse;
            }

			if (responseCode != 200) {
				Log.e("MWX2", "http response code =" + responseCode);
				adResponse.setErrorCode(MWXErrorCode.SERVER_ERROR);
				return adResponse;
			}

            // See if it is rewarded video ad (or normal video)
            if(HttpResponseAdType != null && HttpResponseAdType.equals("rewarded_video"))
                adResponse.setRewardedVideo(true);
			
			return processResponse(connection, adResponse, HttpResponseAdType);
		} catch (Throwable e) {
		    // Throwable covers errors as well as exceptions; a send-only request gets no error
		    // code and falls through to return a blank response.
		    if(adType != AdType.NONE)
			    adResponse.setErrorCode(MWXErrorCode.SERVER_ERROR);
			e.printStackTrace();
		} finally {
		    if (connection != null) {
		        try {
		            // Disconnect failures are swallowed so they cannot replace the result already
		            // being returned.
		            connection.disconnect();
		        } catch (Throwable ex) {
		            // Do nothing
		        }
		    }
		}

		return adResponse;
	}

	/**
	 * Copies every response header the SDK uses into adResponse and reads the body; returns the
	 * same object it was given.
	 */
	private DefaultAdResponse processResponse(HttpURLConnection connection, DefaultAdResponse adResponse, String HttpResponseAdType) {
		String customData = null;
		boolean fanAd = false;
		boolean genericDigitalTurbineAd = false;
		boolean genericUnityAd = false;
		boolean vungleAd = false;
		boolean ironsourceAd = false;
		boolean googleAd = false;
		boolean chartboostAd = false;
		boolean sdkBidderAd = false;
		String mtwFromHeader = null;
		String lurl = null;
		String nurl = null;
		boolean belowFloor = false;
		String customClassName;

		String responseStr = null;
		String clickURL = null;
		String imptrackurl = null;
		String tracker = null;
		String failurl = null;
		String adtimeout = null;
		String preCache = null;
		String vastPlayer = null;
		String creativeId = null;
		String ttl = null;

		ByteArrayOutputStream response = new ByteArrayOutputStream();
		byte[] buff = new byte[8092];
		int r;
		BufferedInputStream inputStream = null;

		try {
			// Without a response handler the response is returned untouched; a non-200 status is
			// marked SERVER_ERROR.
			if (connection.getResponseCode() != 200 || getResponseHandler() == null) {
				if (connection.getResponseCode() != 200) {
					adResponse.setErrorCode(MWXErrorCode.SERVER_ERROR);
				}
				return adResponse;
			}

			clickURL = connection.getHeaderField(ResponseConstants.CLICK_THROUGH_HEADER);
			imptrackurl = connection.getHeaderField(ResponseConstants.IMPRESSION_URL_HEADER);
			tracker = connection.getHeaderField(ResponseConstants.MWX_TRACKER_URL_HEADER);
			failurl = connection.getHeaderField(ResponseConstants.MWX_FAIL_URL_HEADER);
			adtimeout = connection.getHeaderField(ResponseConstants.MWX_AD_TIMEOUT_HEADER);
			preCache = connection.getHeaderField(ResponseConstants.MWX_PRECACHE_HEADER);
			vastPlayer = connection.getHeaderField(ResponseConstants.MWX_VASTPLAYER_HEADER);
			customClassName = connection.getHeaderField(ResponseConstants.MWX_CUSTOMCLASS_HEADER);
			customData = connection.getHeaderField(ResponseConstants.MWX_CUSTOMDATA_HEADER);
			creativeId = connection.getHeaderField(ResponseConstants.MWX_CREATIVE_ID);
			String rewardedCurrencyData = connection.getHeaderField(ResponseConstants.MWX_REWARDED_CURRENCIES);
			String mwxNativeBrowserClick = connection.getHeaderField(ResponseConstants.MWX_NATIVE_BROWSER_CLICKS);
			String enableViewability = connection.getHeaderField(ResponseConstants.MWX_ENABLE_OM_VIEWABILITY);
			String viewabilityVendors = connection.getHeaderField(ResponseConstants.MWX2_OM_VENDOR_VALUES);
			lurl = connection.getHeaderField(ResponseConstants.MWX2_LURL);
			nurl = connection.getHeaderField(ResponseConstants.MWX2_NURL);
			mtwFromHeader = connection.getHeaderField(ResponseConstants.MWX2_MTW);

			// below floor
            String belowFloorStr = connection.getHeaderField(ResponseConstants.MWX2_BELOWFLOOR);
			// Only an exact "1" counts as true; the precache, VAST player and OM enable headers
			// follow the same rule.
			if(belowFloorStr != null && belowFloorStr.equals("1"))
			    belowFloor = true;

			// TTL
            ttl = connection.getHeaderField(ResponseConstants.MWX2_TTL);

			// Check class name
			if (customClassName != null && customClassName.length() > 1) {
				fanAd = customClassName.equals("com.cyreno.mwx.FacebookInterstitial")
						|| customClassName.equals("com.mopub.mobileads.FacebookInterstitial");
				genericUnityAd = customClassName.equals("unity");
				vungleAd = customClassName.equals("vungle");
				ironsourceAd = customClassName.equals("ironsource");
				googleAd = customClassName.equals("google");
				chartboostAd = customClassName.equals("chartboost");
				genericDigitalTurbineAd = customClassName.equals("digitalturbine");
				sdkBidderAd = true;
			}

			// These constants hold the same strings as the ones read above, so both setter pairs
			// receive the same header values.
			String omEnable = connection.getHeaderField(ResponseConstants.MWX_ENABLE_OM_VIEWABILITY);
			String omVendor = connection.getHeaderField(ResponseConstants.MWX_OM_VENDORS_HEADER);

			try {
				inputStream = new BufferedInputStream(connection.getInputStream());
				// The body is buffered in memory in 8092-byte chunks until read returns -1;
				// zero-length reads are skipped.
				while ((r = inputStream.read(buff)) != -1) {
					if (r > 0) {
						response.write(buff, 0, r);
					}
				}

				if(response.size() == 0) {
					// An empty body means no fill, and none of the headers are copied onto the
					// response.
					adResponse.setErrorCode(MWXErrorCode.NO_FILL);
				}
				else {
					responseStr = response.toString("utf-8").trim();
					adResponse.setResponse(responseStr);
					adResponse.setClickTrackingUrl(clickURL);
					adResponse.setImpressionTrackingUrl(imptrackurl);
					adResponse.setMWX2TrackerUrl(tracker);
					adResponse.setMWX2FailUrl(failurl);
					// Timeout handling depends on this handler's ad type as well as the header
					// value.
					adResponse.setMWX2AdTimeout(adtimeout, adType);
					adResponse.setAdType(HttpResponseAdType);
					adResponse.setFANAd(fanAd);
					adResponse.setUnityAd(genericUnityAd);
					adResponse.setVungleAd(vungleAd);
					adResponse.setIronSourceAd(ironsourceAd);
					adResponse.setGoogleAd(googleAd);
					adResponse.setChartboostAd(chartboostAd);
					adResponse.setDigitalTurbineAd(genericDigitalTurbineAd);
					adResponse.setSdkBidder(sdkBidderAd);
					adResponse.setCustomData(customData);
					adResponse.setCreativeId(creativeId);
					adResponse.setRewardedCurrencyData(rewardedCurrencyData);
					adResponse.setMWXNativeBrowserClick(mwxNativeBrowserClick);
					adResponse.setMWX2EnableOMViewability(enableViewability);
					adResponse.setMWX2OMVendorValues(viewabilityVendors);
					adResponse.setlurl(lurl);
					adResponse.setnurl(nurl);
					adResponse.setMTW(mtwFromHeader);
					adResponse.setBelowFloor(belowFloor);
					adResponse.setMWXTTL(ttl);

					if (omEnable != null && omEnable.equals("1")) {
						adResponse.setOMEnabled(true);
					}
					else {
						adResponse.setOMEnabled(false);
					}

					adResponse.setOMVendorValues(omVendor);

					if (preCache != null && preCache.equals("1")) {
						adResponse.setPrecacheRequired(true);
					}
					else {
						adResponse.setPrecacheRequired(false);
					}
					if (vastPlayer != null && vastPlayer.equals("1")) {
						adResponse.setVASTVideoPlayer(true);
					}	
					else {
						adResponse.setVASTVideoPlayer(false);
					}

					// Save click-through URL as last domain
					MWXContextualParamsUtil.setLastDomain(adType, clickURL);
				}
			} catch (Throwable e) {
				// Read or decode failures become SERVER_ERROR, while failures outside this block
				// are only logged.
				adResponse.setErrorCode(MWXErrorCode.SERVER_ERROR);
				e.printStackTrace();
			} finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }

		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					// The stream may already have been closed by the inner finally; closing a
					// closed buffered stream has no effect.
					inputStream.close();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
		return adResponse;
	}

}
