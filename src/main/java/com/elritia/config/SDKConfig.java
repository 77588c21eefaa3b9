/*
 * Compile-time constants read by GameUCNativeActivity: gameId at SDK init, notifyUrl appended to
 * payment notify URLs.
 */
package com.elritia.config;

public class SDKConfig {
	/**
	 * 在UC中注册的游戏ID
	 */
	public final static int gameId = 662563;
	public final static int cpId = 27472;
	public final static int serverId = 0;
	public final static String notifyUrl = "dfyx_uc/exchange_android";
}
