/*
 * Parses a JSON init string; debug is optional and defaults to false, while a missing partnerName
 * or partnerCode makes the constructor throw JSONException.
 */
package com.evmenex.dfyx.data;

import org.json.JSONException;
import org.json.JSONObject;

public class VOInit extends JSONObject {
	public boolean debug;
	public String partnerName;
	public int partnerCode;
	
	public VOInit(String data) throws JSONException{
		super(data);
		if (this.has("debug"))
			debug = this.getBoolean("debug");
		partnerName = this.getString("partnerName");
		partnerCode = this.getInt("partnerCode");
	}
}
