/*
 * Retargets each alarm broadcast to PushService and starts it, keeping the action and extras for
 * onStartCommand.
 */
package com.evmenex.dfyx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushServiceReciver extends BroadcastReceiver{

	public void onReceive(Context context, Intent intent) {
		intent.setClass(context, PushService.class);
		context.startService(intent);
	}
}
