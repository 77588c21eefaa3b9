/*
 * Stand-in for the channel game SDK's error for a missing listener.
 */
package cn.uc.gamesdk;

public class UCCallbackListenerNullException extends Exception {
}
