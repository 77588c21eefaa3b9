/*
 * Stand-in for Unity's player activity (the engine is not rebuilt here): a plain Activity that the
 * game activities extend, showing no player view.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerNativeActivity extends Activity {
}
