/*
 * Holds mutable static settings for the whole process; initApplication overwrites scheme at
 * startup. BOARD_DOMAIN_URL and BOARD_DOMAIN_WSS copy the MX_ values when the class loads, so
 * later changes to the MX_ or sandbox fields do not reach them. To switch servers, they have to be
 * assigned directly.
 */
package com.belrazo.binder;

public class SDKConstant 
{
	public static boolean CROSSDC_ENABLED = false;

	public static String scheme = "corvana";
	public static String RSC_SERVER_US = "https://rsc.corvana.example";
	public static String RSC_SERVER_CN = "https://rscn.corvana.example";

	public static String SANDBOX_BOARD_DOMAIN_URL = "https://sandbox.corvana.example";
	public static String MX_BOARD_DOMAIN_URL = "https://www.corvana.example";
	public static String SANDBOX_BOARD_DOMAIN_WSS = "wss://sandbox.corvana.example:443";
	public static String MX_BOARD_DOMAIN_WSS = "wss://wss.corvana.example:443";

	public static String BOARD_DOMAIN_URL = MX_BOARD_DOMAIN_URL;
	public static String BOARD_DOMAIN_WSS = MX_BOARD_DOMAIN_WSS;

	public static String GROUP_BOARD_UNREAD_SUFFIX = "Board_";
	public static String KEYWORD_BELRAZO = "corvana";
	public static String BINDER_EMAIL_DOMAIN = "corvana.example";
}
