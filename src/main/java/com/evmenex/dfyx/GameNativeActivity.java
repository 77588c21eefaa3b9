/*
 * Empty subclass of BaseNativeActivity; GameUCNativeActivity builds directly on it.
 */
package com.evmenex.dfyx;

public class GameNativeActivity extends BaseNativeActivity {
}
