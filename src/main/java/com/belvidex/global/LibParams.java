/*
 * Holds shared constants: library and API version strings, SimpleDateFormat patterns for
 * web-service and display dates, and the BookingPreference choices.
 */
package com.belvidex.global;

public class LibParams {
	
    public static final String API_VERSION = "1";
	public static final String DATETIME_WEBSERVICE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
	/**
	 * The Z is quoted, so it is a literal character and is never read as a time zone; callers set
	 * the zone themselves.
	 */
	public static final String DATETIME_WEBSERVICE_FORMAT_FULL = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";							// used to log server format - 2016-01-09T17:22:54.071Z
    /**
     * The pattern letters hh with aa give a 12-hour clock with an AM/PM marker.
     */
    public static final String DATETIME_DISPLAY_FORMAT = "dd MMM hh:mm aa";
	public static final String DATE_FORMAT = "MM/dd/yyyy";
	public static final String TIME_FORMAT = "h:mm a";
	public static final String DATETIME_DISPLAY_FORMAT_FULL = "dd/MM/yyyy h:mma";
	public static final String DATETIME_DISPLAY_FORMAT_SHORT = "dd/MM h:mma";
	public static final String DAY_OF_WEEK_AND_DATE_TIME_DISPLAY_FORMAT = "EEE dd MMM hh:mma";								// example: Sun 01 Jan 09:13PM 
	public static final String LIB_VERSION = "2.4.2"; 

    public enum BookingPreference {
        Map, Address, Favourite, PreviousLocation, FareEstimator, History, Watch
    }
	
}
