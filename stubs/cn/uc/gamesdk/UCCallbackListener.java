/*
 * Stand-in for the channel game SDK's result listener (sign-in and billing are not rebuilt here).
 */
package cn.uc.gamesdk;

public interface UCCallbackListener<T> {
	void callback(int statusCode, T data);
}
