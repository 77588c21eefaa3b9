/*
 * Stand-in for the CPS tracking helper, which no registry serves: it logs what it is given.
 */
package com.you9.cps;

import android.content.Context;
import android.util.Log;

public class CPSHelper {
	private static final String TAG = "CPSHelper";
	private static final CPSHelper instance = new CPSHelper();

	public static CPSHelper getInstance() {
		return instance;
	}

	public void Start(String appKey, Context context, String channel, String version) {
		Log.i(TAG, "Start " + appKey + " " + context.getPackageName() + " channel " + channel + " version " + version);
	}

	public void SetCurrentUserInfo(String uid, String nickName, String zone) {
		Log.i(TAG, "SetCurrentUserInfo uid " + uid + " nick " + nickName + " zone " + zone);
	}

	public void Stop() {
		Log.i(TAG, "Stop");
	}
}
