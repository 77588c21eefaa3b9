/*
 * Drives GameUCNativeActivity under Robolectric and checks what it leaves behind: log lines read
 * back from ShadowLog by tag, the latest AlertDialog, text printed to System.err, and the
 * activity's loginData and m_IPIsLocal fields. Each test starts the activity through start, which
 * first sets the available memory the ActivityManager reports, so the memory check at startup sees
 * a chosen value. Messages sent to Unity are read from the CallUnity tag with their "Call Unity :
 * " prefix cut off. The paid-payment test swaps the static default SDK for PayingSDK by reflection
 * and restores the old one in a finally block.
 */
package com.evmenex.dfyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.WindowManager;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import com.elritia.df.GameUCNativeActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	/**
	 * Role data holding every key the success paths need. Tests drop one key with String.replace
	 * to reach the missing-key path, so the exact text "appName":"DFYX", with its trailing comma,
	 * must stay in this string.
	 */
	private static final String ROLE = "{\"uid\":\"u1\",\"roleId\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":\"12\",\"zoneId\":\"z1\","
			+ "\"zoneName\":\"Zone 1\",\"nickName\":\"Nick\",\"payNotifyUrl\":\"http://127.0.0.1/\",\"appName\":\"DFYX\",\"roleCTime\":1700000000}";
	/**
	 * Order JSON for NativePay. unpaidPaymentIsReportedAsFailed removes "orderId":"o1", to check
	 * that an order missing a key sends nothing. The productId, money and diamond here are the
	 * values expected back in AppDoPayCallback.
	 */
	private static final String PAY = "{\"productName\":\"Gems\",\"productDesc\":\"60 gems\",\"productId\":\"p60\",\"money\":65,"
			+ "\"diamond\":60,\"orderId\":\"o1\",\"submitTime\":\"1700000001\"}";

	/**
	 * Kept so a test can run later lifecycle steps, such as destroy, on the activity that start
	 * built.
	 */
	private ActivityController<GameUCNativeActivity> controller;

	/**
	 * The memory must be set before buildActivity, because the dialog
	 * lowMemoryShowsAWarningThatResumes looks for is already up when setup returns. setup runs
	 * create, start and resume.
	 */
	private GameUCNativeActivity start(long availMem) {
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.availMem = availMem;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		controller = Robolectric.buildActivity(GameUCNativeActivity.class).setup();
		return controller.get();
	}

	private GameUCNativeActivity start() {
		// 1L << 30 is 1073741824 bytes, or 1 GiB. With this value,
		// startKeepsScreenOnStartsCpsAndInitsTheSdkWithItsFloatButton expects no dialog.
		return start(1L << 30);
	}

	@Test
	public void startKeepsScreenOnStartsCpsAndInitsTheSdkWithItsFloatButton() {
		GameUCNativeActivity game = start();
		assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Only the start of the first CPSHelper line is checked.
		assertTrue(logs("CPSHelper").get(0).startsWith("Start YOUR_CPS_APP_KEY"));
		// The order of the three SDK setup calls is part of the expectation, so reordering them in
		// the activity fails this test. initSDK logs GameParamInfo through its toString, which
		// gives gameId=<id>.
		assertEquals("[setOrientation LANDSCAPE, setLoginUISwitch USE_WIDGET, initSDK gameId=662563 logLevel DEBUG debug false]",
				logs("UCGameSDK").toString());
		assertTrue(logs("Unity>>>:").contains("createFloatButton code:0  msg:float button created"));
	}

	@Test
	public void lowMemoryShowsAWarningThatResumes() {
		// 100L * 1024 * 1024 is 104857600 bytes. The test expects this to bring up a warning
		// dialog whose positive button reads 继续游戏.
		start(100L * 1024 * 1024);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("继续游戏", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// click also idles the main looper, so the dismissal the click posted has run before
		// isShowing is read.
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void initSdkPrintsAMissingKeyAndSendsNothing() {
		GameUCNativeActivity game = start();
		// A complete init JSON prints nothing to System.err, while one without partnerCode prints
		// text naming that key. Neither sends any message under CallUnity.
		assertEquals("", printedBy(() -> game.NativeInitSDK("{\"partnerName\":\"uc\",\"partnerCode\":2002,\"debug\":true}")));
		assertTrue(printedBy(() -> game.NativeInitSDK("{\"partnerName\":\"uc\"}")).contains("partnerCode"));
		assertTrue(unityMessages().isEmpty());
	}

	@Test
	public void loginSendsTheNewSessionToUnityAndShowsTheFloatButton() throws Exception {
		GameUCNativeActivity game = start();
		game.NativeLogin();
		// The message has the form UnityLogin(<json>); the regex keeps only the part inside the
		// parentheses. login makes a fresh random UUID as the sid each time, so it is read back
		// from the SDK rather than written into the test.
		JSONObject login = new JSONObject(unityMessages().get(0).replaceFirst("^UnityLogin\\((.*)\\)$", "$1"));
		assertEquals(UCGameSDK.defaultSDK().getSid(), login.getString("sessionId"));
		assertEquals("UID", login.getString("uid"));
		assertTrue(logs("Unity>>>:").contains("showFloatButtontrue"));
	}

	@Test
	public void logoutGoesThroughTheSdkAndItsLogoutListener() {
		GameUCNativeActivity game = start();
		game.NativeLogin();
		game.NativeLogout();
		// UCGameSDK.logout clears the sid before it calls the logout listener, so a null sid shows
		// that the logout went through the SDK.
		assertNull(UCGameSDK.defaultSDK().getSid());
		// Only the UnityLogin message from the login is expected, so the logout path must log
		// nothing under CallUnity.
		assertEquals(1, unityMessages().size());
	}

	@Test
	public void quitAsksFirstAndQuitsOnlyOnConfirm() {
		GameUCNativeActivity game = start();
		game.NativeQuitGame();
		// Cancelling the exit dialog makes UCGameSDK answer -703. This must send nothing to Unity
		// and must show the float button again.
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(unityMessages().isEmpty());
		assertTrue(logs("Unity>>>:").contains("showFloatButtontrue"));

		game.NativeQuitGame();
		// Confirming makes UCGameSDK answer -702, and exactly one message, SDKQuitGame(true), is
		// expected.
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("[SDKQuitGame(true)]", unityMessages().toString());
	}

	@Test
	public void roleDataGoesToCpsAndTheSdkUnlessAKeyIsMissing() {
		GameUCNativeActivity game = start();
		// Data without appName must add no CPSHelper line beyond the Start line from startup, and
		// must send nothing to submitExtendData.
		game.NativeSubmitExtendData(ROLE.replace("\"appName\":\"DFYX\",", ""));
		assertEquals(1, logs("CPSHelper").size());
		assertEquals(0, logs("UCGameSDK").stream().filter(m -> m.startsWith("submitExtendData")).count());

		game.NativeSubmitExtendData(ROLE);
		// Full data sets the CPS user info from uid, nickName and zoneId. It also passes the role
		// to submitExtendData with type loginGameRole.
		assertEquals("SetCurrentUserInfo uid u1 nick Nick zone z1", logs("CPSHelper").get(1));
		assertTrue(logs("UCGameSDK").stream().anyMatch(m -> m.startsWith("submitExtendData loginGameRole") && m.contains("\"roleName\":\"Hero\"")));
		assertEquals("", printedBy(() -> game.NativeRealNameameSystem("u1")));
	}

	@Test
	public void gameServerLoginKeepsItsDataUnlessAKeyIsMissing() {
		GameUCNativeActivity game = start();
		String login = "{\"serverid\":\"s1\",\"servername\":\"One\",\"roleid\":\"r1\",\"rolename\":\"Hero\",\"rolelevel\":\"3\","
				+ "\"isFirstCreate\":true,\"vip\":\"0\",\"balance\":\"10\"}";
		// Login data without vip must leave loginData null. The full JSON fills it, including the
		// boolean isFirstCreate.
		game.onLoginGameServer(login.replace("\"vip\":\"0\",", ""));
		assertNull(game.loginData);
		game.onLoginGameServer(login);
		assertEquals("Hero", game.loginData.roleName);
		assertTrue(game.loginData.isFirstCreate);
	}

	@Test
	public void unpaidPaymentIsReportedAsFailed() throws Exception {
		GameUCNativeActivity game = start();
		game.NativeSubmitExtendData(ROLE);
		// Without orderId, no callback is sent. With the full order, UCGameSDK.pay answers -500,
		// and the activity must report success false with the product's id, money and diamond.
		game.NativePay(PAY.replace("\"orderId\":\"o1\",", ""));
		assertTrue(unityMessages().isEmpty());

		game.NativePay(PAY);
		assertEquals("[AppDoPayCallback({\"success\":false,\"productId\":\"p60\",\"money\":65,\"diamond\":60})]", unityMessages().toString());
	}

	@Test
	public void paidPaymentIsReportedOnceAsSucceeded() throws Exception {
		GameUCNativeActivity game = start();
		game.NativeSubmitExtendData(ROLE);
		// This replaces the private static defaultSDK field, so UCGameSDK.defaultSDK() returns
		// PayingSDK during NativePay. The finally block puts the previous instance back even if
		// NativePay throws.
		PayingSDK billing = new PayingSDK();
		Field defaultSDK = UCGameSDK.class.getDeclaredField("defaultSDK");
		defaultSDK.setAccessible(true);
		Object stub = defaultSDK.get(null);
		defaultSDK.set(null, billing);
		try {
			game.NativePay(PAY);
		} finally {
			defaultSDK.set(null, stub);
		}
		// PayingSDK answers 0 and then -500, yet exactly one callback with success true is
		// expected. The -500 that follows must therefore not produce a second message.
		assertEquals("[AppDoPayCallback({\"success\":true,\"productId\":\"p60\",\"money\":65,\"diamond\":60})]", unityMessages().toString());
		// Checks the PaymentInfo text. roleId, roleName and grade come from ROLE submitted above,
		// transactionNumCP is the orderId, and notifyUrl is payNotifyUrl with
		// dfyx_uc/exchange_android appended.
		assertTrue(billing.payment.contains("roleId=r1 roleName=Hero grade=12 amount=6 notifyUrl=http://127.0.0.1/dfyx_uc/exchange_android transactionNumCP=o1"));
	}

	@Test
	public void configurationChangeShowsTheFloatButtonAndDestroyEndsSdkAndCps() {
		GameUCNativeActivity game = start();
		// SetIPIsLocal is expected to set the public m_IPIsLocal field.
		game.SetIPIsLocal(true);
		assertTrue(game.m_IPIsLocal);
		game.onConfigurationChanged(new Configuration());
		assertTrue(logs("Unity>>>:").contains("showFloatButtontrue"));

		// Destroying the activity is expected to leave a dialog showing, to destroy the float
		// button and to make Stop the last CPSHelper line.
		controller.destroy();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertTrue(logs("UCGameSDK").contains("destoryFloatButton"));
		assertEquals("Stop", logs("CPSHelper").get(logs("CPSHelper").size() - 1));
	}

	/** Billing that pays, answering 0 and then -500 as its screen closes; only tests use it. */
	static class PayingSDK extends UCGameSDK {
		/**
		 * PaymentInfo.toString of the last pay call, read by paidPaymentIsReportedOnceAsSucceeded.
		 */
		String payment;

		/**
		 * Calls the listener twice on the caller's thread, so the activity's callback code for
		 * both results runs before pay returns.
		 */
		@Override
		public void pay(Activity activity, PaymentInfo info, UCCallbackListener<OrderInfo> listener) {
			payment = info.toString();
			listener.callback(0, new OrderInfo());
			listener.callback(-500, null);
		}
	}

	/**
	 * Idles the main looper after the click, so work the click posted, such as dismissing the
	 * dialog, has run before the caller checks.
	 */
	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Every line under CallUnity must start with "Call Unity : ", because cutting that length off
	 * leaves the message. For example, "Call Unity : SDKQuitGame(true)" gives "SDKQuitGame(true)".
	 */
	private static List<String> unityMessages() {
		List<String> messages = new ArrayList<String>();
		for (String m : logs("CallUnity")) {
			messages.add(m.substring("Call Unity : ".length()));
		}
		return messages;
	}

	/**
	 * Returns the messages for the tag in the order they were logged. Robolectric resets ShadowLog
	 * between tests, so each test sees only its own lines.
	 */
	private static List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	/**
	 * Swaps System.err for an in-memory stream while call runs and returns what was written,
	 * decoded with the default charset. The finally block restores the old stream even if call
	 * throws.
	 */
	private static String printedBy(Runnable call) {
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setErr(new PrintStream(printed));
		try {
			call.run();
		} finally {
			System.setErr(err);
		}
		return printed.toString();
	}
}
