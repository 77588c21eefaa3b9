/*
 * Holds one mutable static partner identifier whose value equals its name.
 */
package com.evmenex.dfyx;

public class PartnerIDConfig {
	
	public static String HuaWei ="HuaWei";
}
