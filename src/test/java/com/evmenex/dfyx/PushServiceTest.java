/*
 * Checks PushService through Robolectric's shadows. installService starts the service, and binding
 * gives the service object. registerNotification must schedule a daily RTC_WAKEUP alarm at the
 * given hour and minute in GMT+8, and the alarm's broadcast must start the service with
 * ACTION_SHOW, which shows a notification that opens the game activity. A second test checks that
 * one notification or all of them can be cleared, and that disabling stops new ones from showing.
 */
package com.evmenex.dfyx;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Shadow of the app's NotificationManager, through which the tests count and read the
	 * notifications shown.
	 */
	private final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

	@Test
	public void dailyAlarmShowsTheNotificationThatOpensTheGame() throws Exception {
		PushService.installService(app);
		Intent install = shadowOf(app).getNextStartedService();
		assertEquals(PushService.class.getName(), install.getComponent().getClassName());
		// Builds the service from the install intent and binds with that same intent to reach the
		// instance through GameServiceBinder.
		PushService service = ((PushService.GameServiceBinder) Robolectric.buildService(PushService.class, install).create().get()
				.onBind(install)).getService();

		service.registerNotification(20, 30, "Daily", "Come back");
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		// Hour and minute are read in GMT+8, so the check holds whatever time zone the JVM uses.
		// 20:30 gives 20 * 60 + 30 = 1230 minutes.
		Calendar at = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		at.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(20 * 60 + 30, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));

		Notification shown = fire(alarm);
		assertEquals("Daily", shadowOf(shown).getContentTitle());
		assertEquals("Come back", shadowOf(shown).getContentText());
		// Tapping the notification must open com.elritia.df.GameUCNativeActivity.
		assertEquals("com.elritia.df.GameUCNativeActivity",
				shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void clearingCancelsShownNotificationsAndDisablingShowsNoMore() {
		PushService service = Robolectric.setupService(PushService.class);
		service.showNotification("a", "1");
		service.showNotification("b", "2");
		service.showNotification("c", "3");
		// With three notifications showing, clearNotification(0) must remove exactly one of them,
		// which leaves 2.
		service.clearNotification(0);
		assertEquals(2, notifications.size());
		service.clearAllNotifications();
		assertEquals(0, notifications.size());

		// After setNotificationEnable(false), showNotification must add nothing.
		service.setNotificationEnable(false);
		service.showNotification("d", "4");
		assertEquals(0, notifications.size());
	}

	/** Fires the alarm as the system would: its broadcast reaches the receiver, which starts the service. */
	private Notification fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
		// Sending the PendingIntent and idling lets the broadcast reach its receiver, which must
		// start PushService with ACTION_SHOW.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent show = shadowOf(app).getNextStartedService();
		assertEquals(PushService.class.getName(), show.getComponent().getClassName());
		assertEquals(PushService.ACTION_SHOW, show.getAction());
		// A new service built from that intent gets one start command, after which exactly one
		// notification must be showing.
		Robolectric.buildService(PushService.class, show).create().startCommand(0, 1);
		assertEquals(1, notifications.size());
		return notifications.getAllNotifications().get(0);
	}
}
