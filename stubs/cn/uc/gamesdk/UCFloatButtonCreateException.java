/*
 * Stand-in for the channel game SDK's error when the float button cannot be created.
 */
package cn.uc.gamesdk;

public class UCFloatButtonCreateException extends Exception {
}
