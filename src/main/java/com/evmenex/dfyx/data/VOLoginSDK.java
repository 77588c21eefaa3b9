/*
 * Holds SDK login fields and serializes them to JSON through ToJsonStr.
 */
package com.evmenex.dfyx.data;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class VOLoginSDK {

	public String uid = "UID";
	public String sessionId;
	public String nickName = "";
	
	public String ToJsonStr(){
		
		try {
			JSONObject jo = new JSONObject();
			jo.put("uid",uid);
			jo.put("sessionId", sessionId);
			try{
				// The nickname's GBK bytes are decoded as UTF-8; if either charset is unsupported,
				// the original string is used.
				jo.put("nickName", new String( nickName.getBytes("gbk") , "utf-8") );
			}
			catch( UnsupportedEncodingException  e){
				jo.put("nickName", nickName);
			}
			return jo.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			// On failure, callers receive this fixed text rather than JSON.
			return "VOLoginSDK to Json Error";
		}
	}
}
