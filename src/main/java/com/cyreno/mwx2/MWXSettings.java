/*
 * The fields are static, so one value per process is shared by every handler; tests reset them
 * after each run.
 */
package com.cyreno.mwx2;

/**
 * The app's consent settings, sent with each POST ad request. Null until the app sets them.
 */
public class MWXSettings {

	public static String uid2Token;
	public static String tcfString;
	public static String addConsentString;

}
