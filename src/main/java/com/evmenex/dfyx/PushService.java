/*
 * Schedules daily local notifications with AlarmManager and shows them when the alarms fire. A
 * bound client gets the service through GameServiceBinder and calls registerNotification, which
 * keeps one PendingIntent per minute of the day and sets a repeating alarm. When the alarm fires,
 * PushServiceReciver sends the broadcast back here, and onStartCommand passes its title and
 * content to showNotification. onCreate must run before any show or clear call, because it sets
 * the NotificationManager. setNotificationEnable gates only the display step, so registered alarms
 * keep firing.
 */
package com.evmenex.dfyx;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.TimeZone;

public class PushService extends Service {

	public static final String ACTION_SHOW = "actionShow";

	/**
	 * Static, so request codes keep growing across service instances; each registration gets a
	 * distinct code, and PendingIntent.getBroadcast creates a separate intent instead of updating
	 * an earlier one.
	 */
	private static int reqCode = 0;

	GameServiceBinder binder = new GameServiceBinder();
	private NotificationManager manager;
	private int noteIdCounter = 0;

	private HashSet<Integer> noteIDSet = new HashSet<Integer>();
	private boolean notificationEnable = true;

	/**
	 * Keyed by minute of the day (h * 60 + m); only the most recent PendingIntent for each key is
	 * kept.
	 */
	private Hashtable<Long, PendingIntent> notePendingIntents = new Hashtable<Long, PendingIntent>();
	
	public static void installService(Context act) {
		String cn = PushService.class.getName();
		ActivityManager am = (ActivityManager) act
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> lst = am.getRunningServices(100);
		for (ActivityManager.RunningServiceInfo i : lst) {
			if (i.service.getClassName().equals(cn)) {
				return;// 已安装
			}
		}
		Intent i = new Intent(act, PushService.class);
		act.startService(i);
	}

	public void registerNotification(int h, int m, String title, String content) {

		registerNotification(h, m, title, content, true);
	}

	public void registerNotification(int h, int m, String title,
			String content, boolean cancelOld) {

		AlarmManager am = (AlarmManager) this
				.getSystemService(Context.ALARM_SERVICE);

		long curTime = System.currentTimeMillis();

		// run today at h:m (GMT+8), or the next day if that time has passed
		Calendar c = Calendar.getInstance();
		c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		c.set(Calendar.HOUR_OF_DAY, h);
		c.set(Calendar.MINUTE, m);
		c.set(Calendar.SECOND, 0);
		long alarmTime = c.getTimeInMillis();
		// Example: at 21:00 GMT+8 a request for 20:30 is already past, so the first alarm moves to
		// 20:30 tomorrow.
		if (alarmTime < curTime) {
			c.add(Calendar.DATE, 1);
			alarmTime = c.getTimeInMillis();
		}

		Intent i = new Intent(this, PushServiceReciver.class);
		i.setAction(ACTION_SHOW);
		i.putExtra("content", content);
		i.putExtra("title", title);

		// Example: 8:30 gives key 510; a second registration for 8:30 with cancelOld true cancels
		// the first alarm, while with cancelOld false both alarms stay active but only the new
		// intent remains in the map.
		long key = h * 60 + m;
		PendingIntent pi;
		if(cancelOld && notePendingIntents.containsKey(key)){
			pi = notePendingIntents.get(key);
			am.cancel(pi);
		}
		pi = PendingIntent.getBroadcast(this, reqCode++,i, PendingIntent.FLAG_UPDATE_CURRENT);
		notePendingIntents.put(key,pi);
		am.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime,
				AlarmManager.INTERVAL_DAY, pi);
	}

	@Override
	public void onCreate() {

		super.onCreate();
		manager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void onDestroy() {
		super.onDestroy();
		clearAllNotifications();
		installService(this);
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		String ac = null;
		// A sticky restart delivers a null intent, so the action stays null and nothing is shown.
		if(intent!=null){
			ac = intent.getAction();
		}
		if (ACTION_SHOW.equals(ac)) {
			showNotification(intent.getStringExtra("title"), intent
					.getStringExtra("content"));
		}

		return START_STICKY;
	}

	public IBinder onBind(Intent intent) {
		return binder;
	}

	public void showNotification(String title, String content) {

		if (!notificationEnable) {
			return;
		}

		NotificationCompat.Builder b = new NotificationCompat.Builder(getApplicationContext());

		b.setContentIntent(getLaunchIntent());
		b.setContentTitle(title);
		b.setAutoCancel(true);
		b.setContentText(content);
		b.setSmallIcon(this.getApplicationInfo().icon);

		// Incrementing the counter gives each notification its own id, so a new one never replaces
		// an earlier one; the id is kept in noteIDSet for clearAllNotifications.
		noteIDSet.add(noteIdCounter);
		manager.notify(noteIdCounter++, b.build());
	}

	/**
	 * Returns a PendingIntent for the first declared activity whose meta-data contains the key
	 * unityplayer.UnityActivity, or null if none matches or the package lookup throws.
	 */
	private PendingIntent getLaunchIntent() {

		try {
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_META_DATA
							+ PackageManager.GET_ACTIVITIES);
			for (int i = 0; i < pi.activities.length; i++) {
				ActivityInfo a = pi.activities[i];
				if (a.metaData != null
						&& a.metaData.containsKey("unityplayer.UnityActivity")) {
					Intent intent = new Intent();
					intent.setComponent(new ComponentName(a.packageName,a.name));
					return PendingIntent.getActivity(this, 0, intent, 0);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public class GameServiceBinder extends Binder {
		public PushService getService() {
			return PushService.this;
		}
	}

	public void initServerTime(int t) {

	}

	public void startCPCountDown(float t) {

	}

	public void clearNotification(int noteId) {

		manager.cancel(noteId);
		noteIDSet.remove(noteId);
	}

	public void clearAllNotifications() {

		for (int id : noteIDSet) {
			manager.cancel(id);
		}
		noteIDSet.clear();
	}

	public void setNotificationEnable(boolean b) {

		notificationEnable = b;
	}
}
