/*
 * Runs a live banner ad request under Robolectric against the server named by the ad.url system
 * property. It sends a POST with one bidder and a postbid floor, then a GET with the same handler,
 * and prints each outcome. It asserts nothing; it shows the order of calls an app uses: build
 * RequestData, construct the handler with a builder, a response handler and an ad type, set the
 * bidder and postbid info, then send.
 */
package com.cyreno.mwx2.example;

import com.cyreno.mwx2.MWXBidderInfo;
import com.cyreno.mwx2.internal.AdRequestUrlBuilder;
import com.cyreno.mwx2.internal.AdResponse;
import com.cyreno.mwx2.internal.AdResponseHandler;
import com.cyreno.mwx2.internal.DefaultRequestHandler;
import com.cyreno.mwx2.internal.RequestData;
import com.cyreno.mwx2.internal.util.MWXContextualParamsUtil.AdType;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A POST and a GET banner request on the URL in -Dad.url, as an app makes them; see the README.
 */
@RunWith(RobolectricTestRunner.class)
public class AdRequestExample {

	@Test
	public void requestAnAd() throws Exception {
		// Null when the property is not given on the command line.
		String url = System.getProperty("ad.url");
		RequestData requestData = new RequestData(RuntimeEnvironment.getApplication(), "Mozilla/5.0 (Linux; Android 15)");
		// Both interfaces declare no methods, so empty anonymous classes are enough; the response
		// handler must be non-null, or tests expect no header or body to be copied.
		DefaultRequestHandler handler = new DefaultRequestHandler(new AdRequestUrlBuilder() { },
				new AdResponseHandler() { }, AdType.BANNER);
		ArrayList<MWXBidderInfo> bidders = new ArrayList<>();
		bidders.add(new MWXBidderInfo("examplebidder", new JSONObject().put("bid", 1.5)));
		handler.setBidderInfo(bidders);
		handler.setPostbidInfo(new JSONObject().put("floor", 0.5));

		print("POST", handler.httpPost(requestData, url));
		print("GET", handler.httpGet(requestData, url));
	}

	private static void print(String method, AdResponse response) {
		// Fields print as null when there is no fill or an error.
		System.out.println(method + ": error=" + response.getErrorCode() + " adType=" + response.getAdType()
				+ " click=" + response.getClickTrackingUrl() + "\n  body=" + response.getResponse());
	}

}
