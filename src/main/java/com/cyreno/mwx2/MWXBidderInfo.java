/*
 * Public fields set by the constructor: name becomes the JSON key, values the object stored under
 * it.
 */
package com.cyreno.mwx2;

import org.json.JSONObject;

/**
 * One bidder's entry, sent at the top level of a POST ad request under its name.
 */
public class MWXBidderInfo {

	public String name;
	public JSONObject values;

	public MWXBidderInfo(String name, JSONObject values) {
		this.name = name;
		this.values = values;
	}

}
