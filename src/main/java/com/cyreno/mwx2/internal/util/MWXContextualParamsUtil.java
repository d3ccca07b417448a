/*
 * Collects device readings and ad history for the context block of a POST ad request. Each device
 * getter queries a system service or the settings provider and falls back to false, null or -1
 * when the service is absent or the value cannot be read. Ad history lives in static arrays
 * indexed by AdType ordinal and in two static ints. It is shared process-wide: recordImpression,
 * recordClick and the setters write it, and the getters read it back when a request body is built.
 * Nothing in the class resets it.
 */
package com.cyreno.mwx2.internal.util;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.json.JSONArray;

/**
 * The device, session and per-ad-type context sent with each POST ad request. Device values are
 * read from the system at the time of the call.
 */
public final class MWXContextualParamsUtil {

	/**
	 * Ordinals index the per-type arrays, which are sized from values().length, so a new constant
	 * gets its own slot without further changes.
	 */
	public enum AdType {
		NONE,
		BANNER,
		INTERSTITIAL,
		REWARDED_VIDEO
	}

	/**
	 * Captured once when the class is initialised; elapsedRealtime includes deep sleep, so the
	 * session clock keeps running while the device sleeps.
	 */
	private static final long SESSION_START = SystemClock.elapsedRealtime();

	// TelephonyManager.NETWORK_TYPE_* names, indexed by the constant's value.
	private static final String[] RADIO_NAMES = {null, "GPRS", "EDGE", "UMTS", "CDMA", "EVDO_0",
			"EVDO_A", "1xRTT", "HSDPA", "HSUPA", "HSPA", "iDEN", "EVDO_B", "LTE", "eHRPD", "HSPAP",
			"GSM", "TD_SCDMA", "IWLAN", "LTE_CA", "NR"};

	// Per ad type, indexed by ordinal.
	private static final int[] clickCount = new int[AdType.values().length];
	/**
	 * Impressions per ad type since class load; the request sends it as impdepth.
	 */
	private static final int[] impDepth = new int[AdType.values().length];
	/**
	 * True after a click and false again after the next impression of that type, so it reports a
	 * click on the latest impression or any click with none since.
	 */
	private static final boolean[] lastClicked = new boolean[AdType.values().length];
	/**
	 * The raw click-through URL per type; its host is extracted only when read.
	 */
	private static final String[] lastUrl = new String[AdType.values().length];

	/**
	 * -1 means never set; tests expect the request to leave lastskip out until a value is set.
	 */
	private static int lastSkip = -1;
	/**
	 * -1 means never set, just as for lastSkip.
	 */
	private static int lastVastClickType = -1;

	private MWXContextualParamsUtil() {

	}

	public static long getTotalInternalMemorySize() {
		// The data partition holds internal storage; the result is in bytes, for example 1,000,000
		// blocks of 4096 bytes give 4,096,000,000, multiplied as longs.
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		return stat.getBlockCountLong() * stat.getBlockSizeLong();
	}

	public static long getAvailableInternalMemorySize() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		// Counts only the blocks available to apps, so the result can be below free space reported
		// elsewhere.
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}

	public static boolean isHeadsetPluggedIn(Context context) {
		// Only wired headsets or headphones and Bluetooth A2DP or SCO count; the loop returns on
		// the first match, and an empty device list gives false.
		for (AudioDeviceInfo device : audioDevices(context, AudioManager.GET_DEVICES_OUTPUTS)) {
			int type = device.getType();
			if (type == AudioDeviceInfo.TYPE_WIRED_HEADSET || type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
					|| type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP || type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
				return true;
			}
		}
		return false;
	}

	/**
	 * -1 when the battery state is not known.
	 */
	public static int getBatteryPercentage(Context context) {
		// The sticky battery broadcast; null when the system has never sent one.
		Intent battery = batteryStatus(context);
		if (battery == null) {
			return -1;
		}
		int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		// When the scale extra is absent it defaults to 100, so the level is read as a percentage.
		// Example: level 21 at scale 50 gives 2100 / 50 = 42; integer division truncates, so 21 of
		// 40 gives 52, and a missing level gives -1.
		int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		return level * 100 / scale;
	}

	public static boolean isDeviceCharging(Context context) {
		Intent battery = batteryStatus(context);
		// With no broadcast, status is -1, which matches neither constant, so the result is false.
		int status = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		// A full battery counts as charging.
		return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
	}

	public static boolean isDeviceInPowerSaveMode(Context context) {
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// A missing service reads as not in power-save mode.
		return powerManager != null && powerManager.isPowerSaveMode();
	}

	public static boolean isDeviceNightModeEnabled(Context context) {
		int uiMode = context.getResources().getConfiguration().uiMode;
		// The mask isolates the night bits, so UNDEFINED and NO both give false.
		return (uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
	}

	/**
	 * Whole seconds since the session started, when this class was loaded.
	 */
	public static long getSessionDuration() {
		// Integer division truncates: for example, 125,900 ms after class load gives 125.
		return (SystemClock.elapsedRealtime() - SESSION_START) / 1000;
	}

	public static boolean isUnity() {
		try {
			// Looking the Unity player class up by name needs no compile-time dependency on Unity;
			// if the class is found it is also initialised.
			Class.forName("com.unity3d.player.UnityPlayer");
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	/**
	 * Called by the ad views each time an ad of this type is shown.
	 */
	public static void recordImpression(AdType adType) {
		// Clearing lastClicked here means a click recorded earlier no longer counts for the new
		// impression.
		impDepth[adType.ordinal()]++;
		lastClicked[adType.ordinal()] = false;
	}

	/**
	 * Called by the ad views each time an ad of this type is clicked.
	 */
	public static void recordClick(AdType adType) {
		// The count only ever grows; tests expect the request to send this raw count under the key
		// clickrate.
		clickCount[adType.ordinal()]++;
		lastClicked[adType.ordinal()] = true;
	}

	public static int getClickCount(AdType adType) {
		return clickCount[adType.ordinal()];
	}

	public static boolean getLastClicked(AdType adType) {
		return lastClicked[adType.ordinal()];
	}

	public static int getImpDepth(AdType adType) {
		return impDepth[adType.ordinal()];
	}

	public static boolean isInAirplaneMode(Context context) {
		// An absent setting reads as 0, that is, airplane mode off.
		return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
	}

	public static boolean isInDoNotDisturbMode(Context context) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager == null) {
			return false;
		}
		// ALL means notifications flow normally and UNKNOWN that the state cannot be read; any
		// other filter, such as priority, alarms or none, counts as Do Not Disturb.
		int filter = manager.getCurrentInterruptionFilter();
		return filter != NotificationManager.INTERRUPTION_FILTER_UNKNOWN
				&& filter != NotificationManager.INTERRUPTION_FILTER_ALL;
	}

	/**
	 * True when the ringer is silent or on vibrate.
	 */
	public static boolean getRingMuteStatus(Context context) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// A missing audio service reads as not muted.
		return audioManager != null && audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
	}

	/**
	 * The data network's radio technology, or null when unknown or not readable by the app.
	 */
	public static String radio(Context context) {
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephony == null) {
			return null;
		}
		try {
			// Without phone-state permission this can throw SecurityException instead of returning
			// a value.
			int type = telephony.getDataNetworkType();
			// Index 0 maps to the null slot, and values outside the table also give null; tests
			// expect NETWORK_TYPE_LTE to come out as "LTE".
			return type >= 0 && type < RADIO_NAMES.length ? RADIO_NAMES[type] : null;
		} catch (SecurityException e) {
			return null;
		}
	}

	/**
	 * "wifi", "cellular" or "ethernet" for the active network, or null when there is none.
	 */
	public static String networkType(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		Network network = connectivity == null ? null : connectivity.getActiveNetwork();
		// The chain stops at the first null, so no active network or no capabilities both give
		// null.
		NetworkCapabilities capabilities = network == null ? null : connectivity.getNetworkCapabilities(network);
		if (capabilities == null) {
			return null;
		}
		// The checks run in order, so a network that has both Wi-Fi and cellular transports
		// reports "wifi".
		if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
			return "wifi";
		}
		if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
			return "cellular";
		}
		if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
			return "ethernet";
		}
		return null;
	}

	/**
	 * The host of the click-through URL last saved for this ad type; none is kept for AdType.NONE.
	 */
	public static String lastDomain(AdType adType) {
		String url = lastUrl[adType.ordinal()];
		return adType == AdType.NONE || url == null ? null : Uri.parse(url).getHost();
	}

	public static void setLastDomain(AdType adType, String url) {
		// Any string is accepted, because nothing is parsed until lastDomain reads it back.
		lastUrl[adType.ordinal()] = url;
	}

	public static int lastSkip() {
		return lastSkip;
	}

	public static void setLastSkip(int skip) {
		lastSkip = skip;
	}

	public static int lastVastClickType() {
		return lastVastClickType;
	}

	public static void setLastVastClickType(int clickType) {
		lastVastClickType = clickType;
	}

	public static JSONArray getAudioOutputs(Context context) {
		JSONArray outputs = new JSONArray();
		for (AudioDeviceInfo device : audioDevices(context, AudioManager.GET_DEVICES_OUTPUTS)) {
			// String.valueOf turns a null product name into "null" instead of skipping the device.
			outputs.put(String.valueOf(device.getProductName()));
		}
		return outputs;
	}

	public static JSONArray getAudioOutputTypes(Context context) {
		return audioDeviceTypes(context, AudioManager.GET_DEVICES_OUTPUTS);
	}

	public static JSONArray getAudioInputTypes(Context context) {
		return audioDeviceTypes(context, AudioManager.GET_DEVICES_INPUTS);
	}

	private static JSONArray audioDeviceTypes(Context context, int flags) {
		JSONArray types = new JSONArray();
		for (AudioDeviceInfo device : audioDevices(context, flags)) {
			// Numeric AudioDeviceInfo type constants, in the order the AudioManager lists the
			// devices.
			types.put(device.getType());
		}
		return types;
	}

	private static AudioDeviceInfo[] audioDevices(Context context, int flags) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// The empty array keeps callers' loops running when the service is missing.
		return audioManager == null ? new AudioDeviceInfo[0] : audioManager.getDevices(flags);
	}

	private static Intent batteryStatus(Context context) {
		// Registering a null receiver only returns the sticky intent, so there is nothing to
		// unregister later.
		return context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

}
