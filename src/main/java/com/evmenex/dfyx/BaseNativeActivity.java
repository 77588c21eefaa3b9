/*
 * Bridges the Unity player and the native channel SDK. Public Native* methods and
 * onLoginGameServer move work onto the UI thread, parse JSON into value objects, cache them in
 * shared fields, and call protected hooks that are empty or minimal here for subclasses to
 * override. Results go back through sendUnityMessage to the object named by Constant.SDK_CALLBACK.
 * onCreate builds loginSDKData and roleDataFromClient before InitSDK, and NativeSubmitExtendData
 * needs to run before NativePay, whose team and server fields come from the cached role data. CPS
 * tracking starts in onCreate and stops in onDestroy.
 */
package com.evmenex.dfyx;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.evmenex.dfyx.data.VOInit;
import com.evmenex.dfyx.data.VOLoginGame;
import com.evmenex.dfyx.data.VOLoginSDK;
import com.evmenex.dfyx.data.VOPay;
import com.evmenex.dfyx.data.VORoleDataFromClient;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;
import com.you9.cps.CPSHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseNativeActivity extends UnityPlayerNativeActivity {

	/**
	 * Reset to false in onCreate and changed only through SetIPIsLocal.
	 */
	protected boolean m_IPIsLocal;

	protected VOLoginSDK loginSDKData;
	protected VORoleDataFromClient roleDataFromClient;
	protected VOLoginGame loginData;
	/**
	 * Set by NativePay just before doPay and read by callPayComplete to fill the result message.
	 */
	protected VOPay lastPay;
	protected CPSHelper cpsProtect;

	/**
	 * Data objects are created before initCPS and InitSDK so subclass hooks and SDK callbacks can
	 * write to them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_IPIsLocal = false;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		checkEnv();

		loginSDKData = new VOLoginSDK();
		roleDataFromClient = new VORoleDataFromClient();
		initCPS();
		InitSDK();
	}

	/**
	 * Stores the CPSHelper instance so onDestroy and NativeSubmitExtendData can use it; both check
	 * it for null.
	 */
	protected void initCPS(){
		cpsProtect = CPSHelper.getInstance();
		cpsProtect.Start("YOUR_CPS_APP_KEY", getApplicationContext(), "2002", "1.0.0");
	}

	/**
	 * 检测环境，如果可用内存低于150MB，则提示
	 */
	void checkEnv() {
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		MemoryInfo memoryInfo = new MemoryInfo();
		am.getMemoryInfo(memoryInfo);
		// 150 * 1024 * 1024 = 157,286,400 bytes; below that the activity is paused and a
		// one-button dialog resumes it through superResume.
		if (memoryInfo.availMem < 150 * 1024 * 1024) {
			onPause();
			new AlertDialog.Builder(this).setMessage("您的手机可用内存过低，游戏过程中可能会出现异常，建议清理后台应用程序后再尝试")
					.setPositiveButton("继续游戏", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dlg, int i) {
							superResume();
						}
					}).create().show();
		}
	}

	void superResume() {
		onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(cpsProtect != null){
			cpsProtect.Stop();
		}
	}

	/** 接口相关开始 */
	public void NativeInitSDK(String data) {
		// Parsing happens on the calling thread; a JSONException is printed and nativeInitSDK is
		// never posted.
		try {
			Log.i(">>> Unity", data);
			final VOInit jo = new VOInit(data);
			runOnUiThread(new Runnable() {
				public void run() {
					try {
						nativeInitSDK(jo);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empty hook, run on the UI thread with the parsed VOInit.
	 */
	protected void nativeInitSDK(VOInit jo) throws JSONException {

	}

	/**
	 * Empty here; onCreate calls it last, after CPS has started.
	 */
	protected void InitSDK() {
	}

	/**
	 * doSdkLogin does nothing in this class, so a login happens only through a subclass override.
	 */
	public void NativeLogin() {
		runOnUiThread(new Runnable() {
			public void run() {
				doSdkLogin();
			}
		});
	}

	protected void doSdkLogin() {
	}

	/**
	 * Sends loginSDKData as JSON in the UnityLogin message, so sessionId has to be set beforehand.
	 */
	public void OnLoginSuccess() {
		sendUnityMessage("UnityLogin", loginSDKData.ToJsonStr());
	}

	public void SDKLogout() {
		sendUnityMessage("OnLogout");
	}

	public void NativeLogout() {
		runOnUiThread(new Runnable() {
			public void run() {
				doLogout();
			}
		});
	}

	/**
	 * Default only tells Unity OnLogout.
	 */
	protected void doLogout() {
		SDKLogout();
	}

	/**
	 * Default reports quitNow as false at once; GameUCNativeActivity instead waits for its exit
	 * dialog.
	 */
	public void NativeQuitGame() {
		SDKQuitGame(false);
	}

	protected void SDKQuitGame(boolean quitNow) {
		Log.i("Unity>>>:", "quitNow=" + Boolean.toString(quitNow));
		sendUnityMessage("SDKQuitGame", Boolean.toString(quitNow));
	}

	public void NativeSwitchAccount() {

	}

	public void NativeSubmitExtendData(final String jsonStr) {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					Log.i("Unity>>>", "SubmitExtendData1 :" + jsonStr);
					JSONObject jo = new JSONObject(jsonStr);
					// Every key is required: getString or getLong throws on a missing key and the
					// catch prints it. Fields assigned before the failure keep their new values,
					// later ones keep old values, and neither CPS nor submitExtendData runs.
					roleDataFromClient.uid = jo.getString("uid");
					roleDataFromClient.roleId = jo.getString("roleId");
					roleDataFromClient.roleName = jo.getString("roleName");
					roleDataFromClient.roleLevel = jo.getString("roleLevel");
					roleDataFromClient.serverId = jo.getString("zoneId");
					roleDataFromClient.serverName = jo.getString("zoneName");
					roleDataFromClient.nickName = jo.getString("nickName");
					roleDataFromClient.notifyUrl = jo.getString("payNotifyUrl");
					roleDataFromClient.appName = jo.getString("appName");
					roleDataFromClient.roleCTime=jo.getLong("roleCTime");
					Log.i("Unity>>>", "roleDataFromeClient2 :" + jo.toString());

					if(cpsProtect != null){
						// A null or empty nickname becomes noNick, but only when CPS is active.
						if(roleDataFromClient.nickName == null || roleDataFromClient.nickName.isEmpty())
						{
							roleDataFromClient.nickName = "noNick";
						}
						// Passes uid, nickname and zoneId through Tools.getUTF8Str.
						cpsProtect.SetCurrentUserInfo(Tools.getUTF8Str(roleDataFromClient.uid),Tools.getUTF8Str(roleDataFromClient.nickName),Tools.getUTF8Str(roleDataFromClient.serverId));
					}
					Log.i("Unity>>>", "roleDataFromeClient3 : utf8Values " + "uid:" + Tools.getUTF8Str(roleDataFromClient.uid));
					// The hook receives the raw JSON text, not the parsed fields.
					submitExtendData(jsonStr);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	protected void submitExtendData(String jsonStr) {
	}

	public void NativeRealNameameSystem(final String uid) {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					doRealNameSystem(uid);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	protected void doRealNameSystem(String uid) {

	}

	public void enterUserCenter() {

	}

	protected void UnityQuit() {
		sendUnityMessage("UnityQuit");
	}
	
	public void onLoginGameServer(final String jsonStr) {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					// The hook runs before setLoginData, so inside onLoginGameServer(VOLoginGame)
					// loginData still holds the previous value; a parse error skips both.
					final VOLoginGame jo = new VOLoginGame(jsonStr);
					onLoginGameServer(jo);
					setLoginData(jo);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	protected void setLoginData(VOLoginGame data) {
		loginData = data;
	}

	protected void onLoginGameServer(VOLoginGame jo) {
	}

	public void NativePay(final String jsonStr) {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					Log.i(">>> Unity", jsonStr);
					JSONObject jo = new JSONObject(jsonStr);
					final VOPay payInfo = new VOPay();
					// Required keys are productName, productDesc, productId, money, diamond,
					// orderId and submitTime, and a missing one aborts before doPay; saleId and
					// extra are optional.
					payInfo.productName = jo.getString("productName");
					payInfo.productDesc = jo.getString("productDesc");
					payInfo.productId = jo.getString("productId");
					// Team and server fields come from roleDataFromClient, as filled by
					// NativeSubmitExtendData.
					payInfo.teamId = roleDataFromClient.roleId;
					payInfo.teamName = roleDataFromClient.roleName;
					payInfo.teamLevel = roleDataFromClient.roleLevel;
					payInfo.money = jo.getInt("money");
					payInfo.diamond = jo.getInt("diamond");
					payInfo.orderId = jo.getString("orderId");
					payInfo.serverId = roleDataFromClient.serverId;
					payInfo.serverName = roleDataFromClient.serverName;
					payInfo.submitTime = jo.getString("submitTime");
					if (jo.has("saleId"))
						payInfo.saleId = jo.getInt("saleId");
					if (jo.has("extra"))
						payInfo.extra = jo.getJSONObject("extra");
					// Cached before doPay so callPayComplete can report this payment.
					lastPay = payInfo;

					Log.i(">>> Unity", "before doPay");
					doPay(payInfo);
					Log.i(">>> Unity", "after doPay");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	protected void doPay(VOPay payInfo) {
	}

	public void SetIPIsLocal(boolean local) {
		m_IPIsLocal = local;
	}

	/**
	 * Sends success, productId, money and diamond as AppDoPayCallback; if lastPay is null the
	 * exception is printed and nothing is sent.
	 */
	protected void callPayComplete(boolean success) {
		try {
			JSONObject jo = new JSONObject();
			jo.put("success", success);
			jo.put("productId", lastPay.productId);
			jo.put("money", lastPay.money);
			jo.put("diamond", lastPay.diamond);
			sendUnityMessage("AppDoPayCallback", jo.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 接口相关结束 */

	public void sendUnityMessage(String method) {
		// Passes an empty argument for messages that carry no data.
		sendUnityMessage(method, "");
	}

	public void sendUnityMessage(String method, String arg) {
		Log.i("CallUnity", "Call Unity : " + method + "(" + arg + ")");
		UnityPlayer.UnitySendMessage(Constant.SDK_CALLBACK, method, arg);
	}
}
