/*
 * Stand-in for the channel game SDK's login screen type setting.
 */
package cn.uc.gamesdk;

public enum UCLoginFaceType {
	USE_WIDGET
}
