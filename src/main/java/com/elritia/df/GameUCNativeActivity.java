/*
 * Connects the base activity's hooks to UCGameSDK. InitSDK sets orientation, login widget and
 * logout listener, then initializes the SDK; a successful init creates the floating button. A
 * successful login stores the session id and notifies Unity through OnLoginSuccess. A payment
 * builds a PaymentInfo from the VOPay that NativePay prepared and reports through callPayComplete,
 * while quit and destroy run the SDK exit flow. The mPaySuccess flag is reset for each payment and
 * keeps the closing callback from adding a failure after a success. Float-button and exit calls
 * are posted with runOnUiThread.
 */
package com.elritia.df;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.UCFloatButtonCreateException;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.UCLogLevel;
import cn.uc.gamesdk.UCLoginFaceType;
import cn.uc.gamesdk.UCOrientation;
import cn.uc.gamesdk.info.FeatureSwitch;
import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import com.elritia.config.SDKConfig;
import com.evmenex.dfyx.GameNativeActivity;
import com.evmenex.dfyx.data.VOPay;

import org.json.JSONObject;

public class GameUCNativeActivity extends GameNativeActivity {
	private static GameUCNativeActivity con = null;
	private PaymentInfo pInfo;
	private GameParamInfo gpi;

	/**
	 * Set only by a code-0 pay callback and cleared at the start of each doPay, so a later -500
	 * callback for the same payment adds no failure report.
	 */
	private boolean mPaySuccess = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Posts the show call to the UI thread at position 0.0, 20.0; vis is only written to the log.
	 */
	private void showFloatButton(final boolean vis) {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					Log.i("Unity>>>:", "showFloatButton" + Boolean.toString(vis));
					UCGameSDK.defaultSDK().showFloatButton(GameUCNativeActivity.this, 0.0, 20.0, true);
				} catch (UCCallbackListenerNullException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Called only from the successful-init callback; creation errors and the status it reports are
	 * only logged.
	 */
	private void createFloatButton() {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					UCGameSDK.defaultSDK().createFloatButton(GameUCNativeActivity.this, new UCCallbackListener<String>() {
						public void callback(int statusCode, String data) {
							Log.i("Unity>>>:", "createFloatButton code:" + statusCode + "  msg:" + data);
						}
					});
				} catch (UCCallbackListenerNullException e) {
					e.printStackTrace();
				} catch (UCFloatButtonCreateException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void InitSDK() {
		gpi = new GameParamInfo();
		gpi.setGameId(SDKConfig.gameId);
		gpi.setFeatureSwitch(new FeatureSwitch(true, false));
		try {
			InitSDKSet();
			UCGameSDK.defaultSDK().initSDK(this, UCLogLevel.DEBUG, false, gpi, new UCCallbackListener() {
				@Override
				public void callback(int statusCode, Object data) {
					switch (statusCode) {
					case 0: // 初始化成功
						Log.i(">>>Unity", "UCGameSDKStatusCode.SUCCESS");
						createFloatButton();
						break;
					case -100: // 初始化失败
						Log.i(">>>Unity", "UCGameSDKStatusCode.INIT_FAIL");
						break;
					default:
						Log.i(">>>Unity", "UCGameSDKStatusCode.INIT_FAIL -default");
						break;
					}
				}
			});

		} catch (UCCallbackListenerNullException e) {
			e.printStackTrace();
		}

	}

	protected void InitSDKSet() throws UCCallbackListenerNullException {
		UCGameSDK.defaultSDK().setOrientation(UCOrientation.LANDSCAPE);
		UCGameSDK.defaultSDK().setLoginUISwitch(UCLoginFaceType.USE_WIDGET);
		UCGameSDK.defaultSDK().setLogoutNotifyListener(logoutListener);
	}

	/**
	 * Created with the instance, so it is already set when onCreate reaches InitSDKSet and
	 * registers it; its callback ignores logout notices.
	 */
	private UCCallbackListener<String> logoutListener = new UCCallbackListener<String>() {
		@Override
		public void callback(int statuscode, String msg) {
		}
	};

	@Override
	protected void doSdkLogin() {
		try {
			UCGameSDK.defaultSDK().login(this, new UCCallbackListener<String>() {
				@Override
				public void callback(int code, String msg) {
					switch (code) {
					case 0: // 登录成功
						// The session id must be stored before OnLoginSuccess, which serializes
						// loginSDKData into the UnityLogin message.
						loginSDKData.sessionId = getSid();
						OnLoginSuccess();

						showFloatButton(true);
						break;
					}
				}
			});
		} catch (UCCallbackListenerNullException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the role JSON under the loginGameRole key; parse and SDK errors are printed and
	 * dropped.
	 */
	protected void submitExtendData(String jsonStr) {
		try {
			UCGameSDK.defaultSDK().submitExtendData("loginGameRole", new JSONObject(jsonStr));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String getSid() {
		return UCGameSDK.defaultSDK().getSid();
	}

	/**
	 * Relies on lastPay being this payInfo, as NativePay sets it, because every result goes
	 * through callPayComplete.
	 */
	@Override
	protected void doPay(final VOPay payInfo) {
		// 重置pay flag
		mPaySuccess = false;

		runOnUiThread(new Runnable() {
			public void run() {

				pInfo = new PaymentInfo();
				pInfo.setCustomInfo("testUCPay");
				pInfo.setRoleId(payInfo.teamId);
				pInfo.setRoleName(payInfo.teamName);
				pInfo.setGrade(payInfo.teamLevel);
				// Integer division by ten: a money value of 65 gives an amount of 6.
				pInfo.setAmount(payInfo.money / 10);
				// The payNotifyUrl prefix stored by NativeSubmitExtendData, followed by the
				// relative path from SDKConfig.
				pInfo.setNotifyUrl(roleDataFromClient.notifyUrl +SDKConfig.notifyUrl);
				pInfo.setTransactionNumCP(payInfo.orderId);

				try {
					UCGameSDK.defaultSDK().pay(GameUCNativeActivity.this, pInfo, new UCCallbackListener<OrderInfo>() {
						@Override
						public void callback(int code, OrderInfo orderInfo) {
							// Every pay callback shows the floating button again before the result
							// code is handled.
							showFloatButton(true);

							switch (code) {
							// Codes 0 then -500 give one true report; -500 alone gives one false
							// report.
							case -500:
								// 充值界面消失后，判断是否mPaySuccess
								if (!mPaySuccess)
									callPayComplete(false);
								break;
							case 0: // 支付成功
								callPayComplete(true);
								mPaySuccess = true;
								break;
							default:
								callPayComplete(false);
							}
						}
					});
				} catch (UCCallbackListenerNullException e) {
				}
			}
		});

	}

	@Override
	public void onConfigurationChanged(Configuration paramConfiguration) {
		super.onConfigurationChanged(paramConfiguration);
		showFloatButton(true);
	}

	/**
	 * Replaces the base version, so SDKQuitGame(true) is sent only after the exit dialog is
	 * confirmed with -702.
	 */
	@Override
	public void NativeQuitGame() {
		exitSDK();
	}

	private void exitSDK() {
		runOnUiThread(new Runnable() {
			public void run() {
				UCGameSDK.defaultSDK().exitSDK(GameUCNativeActivity.this, new UCCallbackListener<String>() {
					@Override
					public void callback(int code, String msg) {
						switch (code) {
						case -703: // 取消退出，继续游戏
							showFloatButton(true);
							break;
						case -702: // 确认退出
							SDKQuitGame(true);
							break;
						}
					}
				});
			}
		});
	}

	/**
	 * Calls only the SDK logout; unlike the base version it does not send OnLogout to Unity.
	 */
	@Override
	protected void doLogout() {
		try {
			UCGameSDK.defaultSDK().logout();
		} catch (UCCallbackListenerNullException e) {
			e.printStackTrace();
		}
	}

	/**
	 * onDestroy runs on the UI thread, so runOnUiThread executes exitSDK's and
	 * destroyFloatButton's bodies at once, before super.onDestroy stops CPS.
	 */
	@Override
	protected void onDestroy() {
		exitSDK();
		destroyFloatButton();
		super.onDestroy();
	}

	/**
	 * 销毁悬浮按钮
	 */
	private void destroyFloatButton() {
		runOnUiThread(new Runnable() {
			public void run() {
				UCGameSDK.defaultSDK().destoryFloatButton(GameUCNativeActivity.this);
			}
		});
	}
}
