/*
 * Stand-in for the channel game SDK's screen orientation setting.
 */
package cn.uc.gamesdk;

public enum UCOrientation {
	LANDSCAPE
}
