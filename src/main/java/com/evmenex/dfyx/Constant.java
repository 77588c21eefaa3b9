/*
 * Unity callback object name and key appended when signing partner parameters.
 */
package com.evmenex.dfyx;

public class Constant {
	public static final String SDK_CALLBACK = "__Channel__";
	public static final String SIGN_KEY = "YOUR_SIGN_KEY";
}
