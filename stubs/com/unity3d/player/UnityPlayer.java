/*
 * Stand-in for Unity's player (the engine is not rebuilt here): UnitySendMessage prints each
 * message that the game's scripts would receive.
 */
package com.unity3d.player;

public class UnityPlayer {

	public static void UnitySendMessage(String obj, String method, String arg) {
		System.out.println("Unity <- " + obj + "." + method + "(" + arg + ")");
	}
}
