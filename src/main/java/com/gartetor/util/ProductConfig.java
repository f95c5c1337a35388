/*
 * Process-wide mutable settings in static fields, defaulting to product 1, unit -1 and empty
 * strings.
 */
package com.gartetor.util;

public class ProductConfig {

	public static int productId = 1;//产品ID

	public static String homeBroadcastAction; //广播action

	public static String homeAction;

	public static String resourceAction;

	public static String clientType = "";

	public static String version = "";

	public static int unitId = -1;//机构ID

}
