/*
 * Specifies DefaultRequestHandler's GET and POST behaviour against a MockWebServer: which
 * responses count as an ad, as no fill or as an error, how headers map onto AdResponse fields, and
 * what a POST body carries. Each helper enqueues one canned response before it sends, so every
 * request consumes exactly one, and takeRequest reads the recorded request after the call returns.
 * The static handler and requestData helpers are shared with ContextualParamsTest.
 */
package com.cyreno.mwx2.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyreno.mwx2.MWXBidderInfo;
import com.cyreno.mwx2.MWXErrorCode;
import com.cyreno.mwx2.MWXSettings;
import com.cyreno.mwx2.internal.util.MWXContextualParamsUtil.AdType;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DefaultRequestHandlerTest {

	@Rule
	public MockWebServer server = new MockWebServer();

	/**
	 * The consent values are static, so they are reset after every test to keep them from leaking
	 * into the next.
	 */
	@After
	public void clearSettings() {
		MWXSettings.uid2Token = null;
		MWXSettings.tcfString = null;
		MWXSettings.addConsentString = null;
	}

	static DefaultRequestHandler handler(AdType adType) {
		// A non-null response handler is needed for headers and body to be copied, as
		// withoutResponseHandlerNoHeaderIsCopied shows.
		return new DefaultRequestHandler(new AdRequestUrlBuilder() { }, new AdResponseHandler() { }, adType);
	}

	static RequestData requestData() {
		return new RequestData(RuntimeEnvironment.getApplication(), "test-agent");
	}

	private AdResponse get(MockResponse response) {
		server.enqueue(response);
		return handler(AdType.BANNER).httpGet(requestData(), server.url("/ad").toString());
	}

	private AdResponse post(MockResponse response) {
		server.enqueue(response);
		return handler(AdType.BANNER).httpPost(requestData(), server.url("/ad").toString());
	}

	private static MockResponse ad(String adType) {
		return new MockResponse().addHeader("X-Adtype", adType).setBody("ad");
	}

	@Test
	public void getReturnsAdWithHeadersAndTrimmedBody() throws Exception {
		AdResponse response = get(new MockResponse().addHeader("X-Adtype", "html")
				.addHeader("X-Clickthrough", "https://shop.example/a").addHeader("X-AdTimeout", "15").setBody("  <b>Ad</b>\n"));

		assertNull(response.getErrorCode());
		assertEquals("<b>Ad</b>", response.getResponse());
		assertEquals("html", response.getAdType());
		assertEquals("https://shop.example/a", response.getClickTrackingUrl());
		assertEquals(15, response.getMWX2AdTimeout());
		assertEquals("test-agent", server.takeRequest().getHeader("User-Agent"));
	}

	@Test
	public void getMarksRewardedVideo() {
		assertTrue(get(ad("rewarded_video")).isRewardedVideo());
	}

	@Test
	public void getGivesNoFillWithoutAdTypeOnClearOr204() {
		// With no ad type, even a non-empty body is no fill; "clear", and status 204 with an ad
		// type, are no fill too.
		assertEquals(MWXErrorCode.NO_FILL, get(new MockResponse().setBody("ad")).getErrorCode());
		assertEquals(MWXErrorCode.NO_FILL, get(ad("clear")).getErrorCode());
		assertEquals(MWXErrorCode.NO_FILL, get(ad("html").setResponseCode(204)).getErrorCode());
	}

	@Test
	public void getGivesInternalErrorOnABadUrl() {
		// "not a url" has no scheme, so URL construction throws; the handler keeps that exception
		// and reports INTERNAL_ERROR.
		AdResponse response = handler(AdType.BANNER).httpGet(requestData(), "not a url");

		assertEquals(MWXErrorCode.INTERNAL_ERROR, response.getErrorCode());
		assertTrue(response.getException() instanceof MalformedURLException);
	}

	@Test
	public void postSendsContextConsentPostbidAndBidders() throws Exception {
		MWXSettings.tcfString = "tcf";
		MWXSettings.uid2Token = "uid2";
		MWXSettings.addConsentString = "ac";
		DefaultRequestHandler handler = handler(AdType.BANNER);
		ArrayList<MWXBidderInfo> bidders = new ArrayList<>();
		bidders.add(new MWXBidderInfo("bidderx", new JSONObject().put("token", "t1")));
		handler.setBidderInfo(bidders);
		handler.setPostbidInfo(new JSONObject().put("price", 2));
		server.enqueue(ad("html"));

		AdResponse response = handler.httpPost(requestData(), server.url("/ad").toString());

		assertEquals("ad", response.getResponse());
		RecordedRequest request = server.takeRequest();
		assertEquals("POST", request.getMethod());
		JSONObject body = new JSONObject(request.getBody().readUtf8());
		assertTrue(body.has("osver"));
		// Only the form is checked: a sign followed by digits.
		assertTrue(body.getString("utcoffset").matches("[+-]\\d+"));
		assertEquals("tcf", body.getString("tcfstring"));
		assertEquals("uid2", body.getString("uid2token"));
		assertEquals("ac", body.getString("addtl_consent"));
		assertEquals(2, body.getJSONObject("postbid").getInt("price"));
		// Each bidder's values sit under its name as a top-level key of the body.
		assertEquals("t1", body.getJSONObject("bidderx").getString("token"));

		// A null postbid is expected to leave the key out of the next body.
		handler.setPostbidInfo(null);
		server.enqueue(ad("html"));
		handler.httpPost(requestData(), server.url("/ad").toString());
		assertFalse(new JSONObject(server.takeRequest().getBody().readUtf8()).has("postbid"));
	}

	@Test
	public void postWithoutAdTypeStillPostsAndReturnsNull() throws Exception {
		DefaultRequestHandler handler = handler(AdType.NONE);
		ArrayList<MWXBidderInfo> bidders = new ArrayList<>();
		bidders.add(new MWXBidderInfo("bidderx", new JSONObject()));
		handler.setBidderInfo(bidders);
		server.enqueue(ad("html"));

		// With AdType.NONE the body still goes out with ext but without bidder keys, and httpPost
		// returns null, so its callers must handle null.
		assertNull(handler.httpPost(requestData(), server.url("/ad").toString()));
		JSONObject body = new JSONObject(server.takeRequest().getBody().readUtf8());
		assertTrue(body.has("ext"));
		assertFalse(body.has("bidderx"));
	}

	@Test
	public void postGivesNoFillOnClearOr204AndServerErrorOn500() {
		assertEquals(MWXErrorCode.NO_FILL, post(ad("clear")).getErrorCode());
		assertEquals(MWXErrorCode.NO_FILL, post(new MockResponse().setResponseCode(204)).getErrorCode());
		// Status 500 is a server error even when an ad type is present.
		assertEquals(MWXErrorCode.SERVER_ERROR, post(ad("html").setResponseCode(500)).getErrorCode());
		// Unlike GET, a POST with no ad type header is expected to leave errorCode null.
		assertNull(post(new MockResponse().setBody("ad")).getErrorCode());
	}

	@Test
	public void onlyOneTurnsFlagsOn() {
		// Only the exact value "1" should turn a flag on; "true", "yes" and "2" leave it off.
		AdResponse on = get(ad("html").addHeader("X-MWX-Enable-Om-Viewability", "1")
				.addHeader("X-Precacherequired", "1").addHeader("X-Vastvideoplayer", "1").addHeader("X-below-floor", "1"));
		AdResponse off = get(ad("html").addHeader("X-MWX-Enable-Om-Viewability", "true")
				.addHeader("X-Precacherequired", "yes").addHeader("X-Vastvideoplayer", "2").addHeader("X-below-floor", "true"));

		assertTrue(on.isOMEnabled() && on.isPrecacheRequired() && on.isVASTVideoPlayer() && on.isBelowFloor());
		assertFalse(off.isOMEnabled() || off.isPrecacheRequired() || off.isVASTVideoPlayer() || off.isBelowFloor());
	}

	@Test
	public void customClassSetsNetworkAndSdkBidderFlags() {
		// "vungle" should set the Vungle and SDK-bidder flags and no other network flag.
		AdResponse vungle = get(ad("html").addHeader("X-Custom-Event-Class-Name", "vungle"));
		AdResponse plain = get(ad("html"));

		assertTrue(vungle.isVungleAd() && vungle.isSdkBidder());
		assertFalse(vungle.isGoogleAd() || vungle.isUnityAd());
		assertFalse(plain.isVungleAd() || plain.isSdkBidder());
	}

	@Test
	public void adTimeoutFallsBackToTheAdTypesDefault() {
		// An unparseable timeout on a banner handler falls back to 10; a missing one on an
		// interstitial handler falls back to 30.
		assertEquals(10, get(ad("html").addHeader("X-AdTimeout", "soon")).getMWX2AdTimeout());
		server.enqueue(ad("html"));
		AdResponse interstitial = handler(AdType.INTERSTITIAL).httpGet(requestData(), server.url("/ad").toString());
		assertEquals(30, interstitial.getMWX2AdTimeout());
	}

	@Test
	public void emptyBodyGivesNoFill() {
		// An empty body should give no fill, and no header should be copied.
		AdResponse response = get(ad("html").setBody("").addHeader("X-Clickthrough", "https://shop.example/a"));

		assertEquals(MWXErrorCode.NO_FILL, response.getErrorCode());
		assertNull(response.getClickTrackingUrl());
	}

	@Test
	public void bodyIsDecodedWholeAndACutOffBodyIsAServerError() {
		// 4000 euro signs take three UTF-8 bytes each, 12,000 bytes in all; chunks of 1000 bytes
		// split characters across chunks, so the body must be decoded as a whole.
		String markup = "\u20ac".repeat(4000);
		MockResponse ad = ad("html").setChunkedBody(markup, 1000);
		assertEquals(markup, get(ad).getResponse());
		// A connection dropped mid-body should give SERVER_ERROR rather than a partial ad.
		ad.setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY);
		assertEquals(MWXErrorCode.SERVER_ERROR, get(ad).getErrorCode());
	}

	@Test
	public void withoutResponseHandlerNoHeaderIsCopied() {
		server.enqueue(ad("html").addHeader("X-Clickthrough", "https://shop.example/a"));
		// With a null builder and response handler, the request still succeeds with errorCode
		// null, but nothing is copied into the response.
		AdResponse response = new DefaultRequestHandler(null, null, AdType.BANNER)
				.httpGet(requestData(), server.url("/ad").toString());

		assertNull(response.getErrorCode());
		assertNull(response.getResponse());
		assertNull(response.getClickTrackingUrl());
	}
}
