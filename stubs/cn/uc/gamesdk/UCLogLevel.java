/*
 * Stand-in for the channel game SDK's log level setting.
 */
package cn.uc.gamesdk;

public enum UCLogLevel {
	DEBUG
}
