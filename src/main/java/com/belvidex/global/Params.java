/*
 * Application-wide constants: passenger-count strings, resource and folder names, API version
 * values and timeout lengths.
 */
package com.belvidex.global;

public class Params {

	public static final String DEFAULT_APP_VERSION = "Unknown";
	public static final String LOG_TAG = "com.bcc.tag";

	/**
	 * Passenger counts are kept as decimal strings from one through eleven.
	 */
	public static final String PAX_NUM_ONE = "1";
	public static final String PAX_NUM_TWO = "2";
	public static final String PAX_NUM_THREE = "3";
	public static final String PAX_NUM_FOUR = "4";
	public static final String PAX_NUM_FIVE = "5";
	public static final String PAX_NUM_SIX = "6";
	public static final String PAX_NUM_SEVEN = "7";
	public static final String PAX_NUM_EIGHT = "8";
	public static final String PAX_NUM_NINE = "9";
	public static final String PAX_NUM_TEN = "10";
	public static final String PAX_NUM_ELEVEN = "11";


	/**
	 * Uses Android's android.resource scheme; a resource name or id goes after the package
	 * segment.
	 */
	public static final String RESOURCE_BASE_URI = "android.resource://com.belvidex/";


	public static final String LOCAL_FOLDER = "com.belvidex";

	public static final boolean TEST = false;

	/**
	 * Not final and not set here, so it is null until other code assigns it.
	 */
	public static String API_VERSION;

	public static final String API_VERSION_RELEASE = "1";

	public static final long TIMEOUT_SHORT = 10000L;
	public static final long TIMEOUT_LONG = 30000L;
}
