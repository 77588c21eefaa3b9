/*
 * Stand-in for the channel game SDK (its sign-in and billing service is not rebuilt here). Init
 * and login always succeed, login with a new session id; billing always answers unpaid (-500);
 * the exit dialog answers -702 when confirmed and -703 when cancelled; logout calls the
 * registered logout listener. Float-button calls are only logged.
 */
package cn.uc.gamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import org.json.JSONObject;

import java.util.UUID;

public class UCGameSDK {
	private static final String TAG = "UCGameSDK";
	private static UCGameSDK defaultSDK = new UCGameSDK();

	private UCCallbackListener<String> logoutListener;
	private String sid;

	public static UCGameSDK defaultSDK() {
		return defaultSDK;
	}

	public void setOrientation(UCOrientation orientation) {
		Log.i(TAG, "setOrientation " + orientation);
	}

	public void setLoginUISwitch(UCLoginFaceType faceType) {
		Log.i(TAG, "setLoginUISwitch " + faceType);
	}

	public void setLogoutNotifyListener(UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
		requireListener(listener);
		logoutListener = listener;
	}

	public void initSDK(Activity activity, UCLogLevel logLevel, boolean debug, GameParamInfo info,
			UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
		requireListener(listener);
		Log.i(TAG, "initSDK " + info + " logLevel " + logLevel + " debug " + debug);
		listener.callback(0, "init");
	}

	public void login(Activity activity, UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
		requireListener(listener);
		sid = UUID.randomUUID().toString();
		Log.i(TAG, "login sid " + sid);
		listener.callback(0, "login");
	}

	public String getSid() {
		return sid;
	}

	public void logout() throws UCCallbackListenerNullException {
		requireListener(logoutListener);
		Log.i(TAG, "logout sid " + sid);
		sid = null;
		logoutListener.callback(0, "logout");
	}

	public void submitExtendData(String type, JSONObject data) {
		Log.i(TAG, "submitExtendData " + type + " " + data);
	}

	public void pay(Activity activity, PaymentInfo info, UCCallbackListener<OrderInfo> listener)
			throws UCCallbackListenerNullException {
		requireListener(listener);
		Log.i(TAG, "pay " + info + " -> unpaid");
		listener.callback(-500, null);
	}

	public void exitSDK(Activity activity, final UCCallbackListener<String> listener) {
		new AlertDialog.Builder(activity).setMessage("退出游戏？")
				.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.callback(-702, "exit");
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.callback(-703, "cancel");
					}
				}).show();
	}

	public void createFloatButton(Activity activity, UCCallbackListener<String> listener)
			throws UCCallbackListenerNullException, UCFloatButtonCreateException {
		requireListener(listener);
		listener.callback(0, "float button created");
	}

	public void showFloatButton(Activity activity, double x, double y, boolean visible)
			throws UCCallbackListenerNullException {
		Log.i(TAG, "showFloatButton at " + x + "," + y + " visible " + visible);
	}

	public void destoryFloatButton(Activity activity) {
		Log.i(TAG, "destoryFloatButton");
	}

	private static void requireListener(UCCallbackListener<?> listener) throws UCCallbackListenerNullException {
		if (listener == null) {
			throw new UCCallbackListenerNullException();
		}
	}
}
