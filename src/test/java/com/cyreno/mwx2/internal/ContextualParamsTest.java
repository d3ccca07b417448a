/*
 * Checks, through the JSON body of real POST requests to a local MockWebServer, that device state,
 * per-ad-type history and video values reach the ext object. Device state is arranged with
 * Robolectric shadows, settings and a sticky broadcast before posting, and the handler and
 * requestData helpers come from DefaultRequestHandlerTest. History in MWXContextualParamsUtil is
 * static, so the assertions on exact counts assume that no impressions or clicks of that type were
 * recorded earlier.
 */
package com.cyreno.mwx2.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.cyreno.mwx2.internal.DefaultRequestHandlerTest.handler;
import static com.cyreno.mwx2.internal.DefaultRequestHandlerTest.requestData;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.cyreno.mwx2.internal.util.MWXContextualParamsUtil;
import com.cyreno.mwx2.internal.util.MWXContextualParamsUtil.AdType;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.AudioDeviceInfoBuilder;

@RunWith(RobolectricTestRunner.class)
public class ContextualParamsTest {

	@Rule
	public MockWebServer server = new MockWebServer();

	private final Context context = RuntimeEnvironment.getApplication();

	private JSONObject postedExt(AdType adType) throws Exception {
		// An html ad lets the request succeed; takeRequest then waits until the server has
		// received the request.
		server.enqueue(new MockResponse().addHeader("X-Adtype", "html").setBody("ad"));
		handler(adType).httpPost(requestData(), server.url("/").toString());
		return new JSONObject(server.takeRequest().getBody().readUtf8()).getJSONObject("ext");
	}

	private void getWithClickthrough(AdType adType) throws Exception {
		// A GET that carries a click-through header is what tests expect to save the last domain
		// for the handler's ad type.
		server.enqueue(new MockResponse().addHeader("X-Adtype", "html").addHeader("X-Clickthrough", "https://shop.example/a").setBody("ad"));
		handler(adType).httpGet(requestData(), server.url("/").toString());
		server.takeRequest();
	}

	@Test
	public void postSendsTheDeviceState() throws Exception {
		Settings.Global.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
		shadowOf(context.getSystemService(PowerManager.class)).setIsPowerSaveMode(true);
		// Level 21 at scale 50 should arrive as 42; because the broadcast is sticky, the
		// registerReceiver call with a null receiver picks it up.
		context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 21)
				.putExtra(BatteryManager.EXTRA_SCALE, 50).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
		// Wired headphones should set headset and appear as the first entry of audiooutputtypes.
		shadowOf(context.getSystemService(AudioManager.class)).addOutputDevice(
				AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADPHONES).build(), false);

		JSONObject ext = postedExt(AdType.BANNER);

		assertTrue(ext.getBoolean("airplane"));
		assertTrue(ext.getBoolean("batterysaver"));
		assertEquals(42, ext.getInt("batterylevel"));
		assertTrue(ext.getBoolean("charging"));
		assertTrue(ext.getBoolean("headset"));
		assertEquals(AudioDeviceInfo.TYPE_WIRED_HEADPHONES, ext.getJSONArray("audiooutputtypes").getInt(0));
	}

	@Test
	public void countersAndLastDomainMoveOnlyForTheirAdType() throws Exception {
		MWXContextualParamsUtil.recordImpression(AdType.REWARDED_VIDEO);
		MWXContextualParamsUtil.recordClick(AdType.REWARDED_VIDEO);
		getWithClickthrough(AdType.REWARDED_VIDEO);
		// A click-through on a NONE handler must not give NONE a last domain.
		getWithClickthrough(AdType.NONE);

		JSONObject own = postedExt(AdType.REWARDED_VIDEO);
		// INTERSTITIAL was never touched: impdepth 0, lastclick false and no lastdomain key.
		JSONObject other = postedExt(AdType.INTERSTITIAL);
		// NONE requests leave the history keys out entirely rather than sending zeros.
		JSONObject none = postedExt(AdType.NONE);

		assertEquals(1, own.getInt("clickrate"));
		assertTrue(own.getBoolean("lastclick"));
		assertEquals(1, own.getInt("impdepth"));
		assertEquals("shop.example", own.getString("lastdomain"));
		assertEquals(0, other.getInt("impdepth"));
		assertFalse(other.getBoolean("lastclick") || other.has("lastdomain"));
		assertFalse(none.has("impdepth") || none.has("clickrate") || none.has("lastdomain"));
	}

	@Test
	public void videoValuesAppearOnlyOnceSet() throws Exception {
		// lastSkip is still -1 here, so the key is expected to be absent.
		assertFalse(postedExt(AdType.BANNER).has("lastskip"));
		MWXContextualParamsUtil.setLastSkip(1);
		MWXContextualParamsUtil.setLastVastClickType(2);

		JSONObject ext = postedExt(AdType.BANNER);

		assertEquals(1, ext.getInt("lastskip"));
		assertEquals(2, ext.getInt("lastclicktype"));
	}

	@Test
	public void radioAndNetworkTypeAreLeftOutWhenUnknown() throws Exception {
		// The default shadow telephony type is unknown, which maps to null and leaves radio out.
		JSONObject before = postedExt(AdType.BANNER);
		shadowOf(context.getSystemService(TelephonyManager.class)).setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		JSONObject lte = postedExt(AdType.BANNER);
		// Without active network info, networkType gives null and the key is left out.
		shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		JSONObject offline = postedExt(AdType.BANNER);

		assertFalse(before.has("radio"));
		assertEquals("LTE", lte.getString("radio"));
		assertFalse(offline.has("networktype"));
	}
}
