/*
 * String helpers: getUTF8Str gives a string as UTF-8 text for the CPS user info, and string2MD5
 * gives the 32-character lowercase hex MD5 of a string's UTF-8 bytes for the partner sign.
 */
package com.evmenex.dfyx;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Tools {

	public static String getUTF8Str(String str) {
		try {
			return new String(str.getBytes("UTF-8"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return str;
		}
	}

	public static String string2MD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
