/*
 * Starts the app as Android would and then does Unity's part, reading calls from a file:
 *   mvn -q test -Dtest=Play -Dcalls=examples/calls.txt
 * It launches SplashScreen, lets the splash run, opens the activity that the splash starts and
 * runs each line of the calls file (see README.md). It prints each line, what the app shows
 * and what the NetTool calls return; Unity's messages are printed by the UnityPlayer stand-in.
 * {echo} in a line stands for a loopback HTTP server that answers with the body it was sent.
 */
package com.evmenex.dfyx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class Play {
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Created on the first notify call and reused after that, so one PushService handles every
	 * later start command.
	 */
	private ServiceController<PushService> push;
	private PushService.GameServiceBinder pushBinder;
	/**
	 * Goes up by one with each start command sent to the service.
	 */
	private int startId;
	/**
	 * The last dialog that report printed. A dialog call clicks a button on it, so such a line
	 * needs a dialog reported before it, or this is still null.
	 */
	private AlertDialog dialogSeen;
	/**
	 * The notification lines printed last, so report prints only when the list changes.
	 */
	private List<String> notificationsSeen = new ArrayList<String>();

	@Test
	public void play() throws Exception {
		// The path comes from the calls system property and defaults to examples/calls.txt,
		// relative to the working directory.
		List<String> calls = Files.readAllLines(Paths.get(System.getProperty("calls", "examples/calls.txt")), StandardCharsets.UTF_8);
		HttpServer echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Answers 200 with the request body unchanged, for any method and path.
		echo.createContext("/", exchange -> {
			byte[] body = exchange.getRequestBody().readAllBytes();
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		echo.start();
		// Sends Robolectric's Log output to stdout, so log lines from the app and the SDK print as
		// they happen between the call lines.
		ShadowLog.stream = System.out;
		try {
			// splash returns the class that the splash screen started. That class is built and set
			// up here, so every call line runs on it and not on the splash.
			ActivityController<? extends Activity> game = Robolectric.buildActivity(splash()).setup();
			report();
			for (String line : calls) {
				// The # check uses the untrimmed line, so only a # in the first column marks a
				// comment.
				if (line.trim().isEmpty() || line.startsWith("#")) {
					continue;
				}
				// Every {echo} becomes the loopback server's URL with its port and a trailing
				// slash.
				line = line.replace("{echo}", "http://127.0.0.1:" + echo.getAddress().getPort() + "/");
				System.out.println("> " + line);
				// Splits once, at the first space, into the call name and the rest as one string.
				// For example, "NativePay {"a":1}" gives NativePay and {"a":1}. report then prints
				// any dialog or notification change that the line caused.
				run(game.get(), line.trim().split(" ", 2));
				report();
			}
			System.out.println("> (the game activity is destroyed)");
			// Runs the rest of the lifecycle so that what onDestroy shows is reported last.
			game.pause().stop().destroy();
			report();
		} finally {
			echo.stop(0);
		}
	}

	/** Runs the launcher's splash and answers the class of the activity it starts. */
	private Class<? extends Activity> splash() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// The ImageView must be the first child of the content view.
		ImageView image = (ImageView) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
		Drawable shown = null;
		int images = 0;
		long ms = 0;
		// Steps the main looper 100 ms at a time until the splash finishes or 60000 ms pass. A
		// drawable is counted as new by identity, so each image the splash sets is printed with
		// the time it first appeared.
		for (; !splash.isFinishing() && ms < 60000; ms += 100) {
			if (image.getDrawable() != null && image.getDrawable() != shown) {
				System.out.println("splash: image " + ++images + " shown at " + ms + " ms");
			}
			shown = image.getDrawable();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		Intent next = shadowOf(splash).getNextStartedActivity();
		System.out.println("splash: finished at " + ms + " ms, starting " + next.getComponent().getClassName());
		// The class is loaded by name, so the started activity must be on the test class path.
		return Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
	}

	private void run(Activity game, String[] call) throws Exception {
		// The fixed commands use args split at each space. The default branch passes call[1]
		// whole. notify takes its content from split(" ", 4) so it may hold spaces; for example,
		// "notify 20 30 Daily Come back" gives h 20, m 30, title Daily and content "Come back".
		String[] args = call.length > 1 ? call[1].split(" ") : new String[0];
		switch (call[0]) {
		case "dialog":
			// yes clicks the positive button and any other word clicks the negative one.
			dialogSeen.getButton("yes".equals(args[0]) ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
			break;
		case "notify":
			notifyAt(Integer.parseInt(args[0]), Integer.parseInt(args[1]), args[2], call[1].split(" ", 4)[3]);
			break;
		case "clear":
			// Needs an earlier notify line, which sets pushBinder.
			pushBinder.getService().clearAllNotifications();
			break;
		case "post":
			// The URL is the first word. The body is everything after the first space of the
			// arguments, so it may hold spaces.
			System.out.println("NetTool.sendPostRequest -> \"" + NetTool.sendPostRequest(args[0], call[1].split(" ", 2)[1]) + "\"");
			break;
		case "partner":
			System.out.println("NetTool.GetPartnerInfoParams -> " + NetTool.GetPartnerInfoParams(args[0], args[1]));
			break;
		default:
			// Looks up public methods, inherited ones included, by name and by parameter count:
			// none for a bare name, one otherwise. The first match is invoked. A boolean parameter
			// gets the parsed text and any other parameter gets the raw string, so a method taking
			// another type throws IllegalArgumentException from invoke.
			for (Method method : game.getClass().getMethods()) {
				if (method.getName().equals(call[0]) && method.getParameterCount() == (call.length > 1 ? 1 : 0)) {
					if (call.length == 1) {
						method.invoke(game);
					} else if (method.getParameterTypes()[0] == boolean.class) {
						// parseBoolean gives true only for "true" in any letter case; every other
						// text gives false.
						method.invoke(game, Boolean.parseBoolean(call[1]));
					} else {
						method.invoke(game, call[1]);
					}
					return;
				}
			}
			System.out.println("no such call: " + call[0]);
		}
	}

	/** Installs and binds PushService, registers the notification and fires its alarm as the system would. */
	private void notifyAt(int h, int m, String title, String content) throws Exception {
		// The first notify installs the service, builds it from the intent installService started,
		// sends one start command and binds to it. Later calls reuse that binding.
		if (push == null) {
			PushService.installService(app);
			Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			push = Robolectric.buildService(PushService.class, install).create().startCommand(0, ++startId);
			pushBinder = (PushService.GameServiceBinder) push.get().onBind(install);
		}
		pushBinder.getService().registerNotification(h, m, title, content);
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Takes the alarm that registerNotification scheduled and prints its first trigger time.
		// It then sends its PendingIntent at once instead of waiting for that time.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		System.out.println("alarm: daily from " + new Date(alarm.getTriggerAtMs()) + ", fired now");
		alarm.operation.send();
		// Idling delivers the broadcast, whose receiver starts the service. That start intent is
		// passed to the running service as a new start command, which is what shows the
		// notification.
		shadowOf(Looper.getMainLooper()).idle();
		push.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, ++startId);
	}

	/** Prints a dialog that has come up and any change to the notifications shown. */
	private void report() {
		// Idles first so posted dialogs and notifications are in place before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Only a dialog that is new and still showing is printed, and it becomes the target of the
		// next dialog line. The no button appears only when its text is not empty.
		if (dialog != null && dialog != dialogSeen && dialog.isShowing()) {
			dialogSeen = dialog;
			System.out.println("dialog: " + shadowOf(dialog).getMessage() + " [yes: " + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText()
					+ (dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().length() > 0 ? ", no: " + dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText() : "") + "]");
		}
		List<String> shown = new ArrayList<String>();
		for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			shown.add(shadowOf(n).getContentTitle() + ": " + shadowOf(n).getContentText());
		}
		// Compares by content with the list printed last, so a line appears only when titles,
		// texts or their count change.
		if (!shown.equals(notificationsSeen)) {
			System.out.println("notifications shown: " + shown);
			notificationsSeen = shown;
		}
	}
}
