/*
 * Two mutable static strings, each holding its own field name.
 */
package com.evmenex.dfyx;

public class PartnerInfoType {
	public  static String  pay_private_key  = "pay_private_key";
	public  static String  buoy_private_key  = "buoy_private_key";
}
