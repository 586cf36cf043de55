/*
 * Turns timestamps of the form yyyy-MM-dd'T'HH:mm:ss.SSS, read as UTC, into display text in the
 * device's default zone. convertTimeZone shifts an instant by the difference of two zone offsets,
 * and the formatTimeText overloads render dates uppercased with every period removed. dateString
 * builds compact duration text. The formatters are static fields shared by all callers.
 */
package com.belvidex.chastel;

import com.obbebex.foundation.DateFormatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TextUtils {
	
	public static SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
	static {
		// The server sends its times in UTC.
		dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	public static SimpleDateFormat dateTimeFormatter = new SimpleDateFormat("E, dd MMM\nhh:mm a");
	public static SimpleDateFormat dateTimeDetailsFormatter = new SimpleDateFormat("E, dd MMM hh:mm a");

	/**
	 * Parts equal to zero are left out, and seconds appear only when day is zero; for example, (1,
	 * 2, 0, 30) gives "1d 2h " and (0, 0, 5, 9) gives "5m 9s ", each with a trailing space.
	 */
	public static String dateString(long day, long hour, long min, long sec) {
		StringBuffer buffer = new StringBuffer();

		if (day > 0)
			buffer.append(day + "d ");
		if (hour > 0)
			buffer.append(hour + "h ");
		if (min > 0)
			buffer.append(min + "m ");
		if (day == 0)
			buffer.append(sec + "s ");

		return buffer.toString();
	}

	/**
	 * If formatting throws for any reason, the result falls back to date.toString().
	 */
	public static  String formatTimeText(Date date, SimpleDateFormat formatter) {

		try {
			return formatter.format(date).toUpperCase().replace(".", "");
		} catch (Exception ex) {
		}

		return date.toString();
	}
	
	/**
	 * Input that does not parse is returned unchanged.
	 */
	public static String formatTimeText(String str) {

		try {
			Date date = dateFormatter.parse(str);
			return dateTimeFormatter.format(date).toUpperCase().replace(".", "");
		} catch (ParseException ex) {
		}

		return str;
	}

	/**
	 * Each offset is the zone's raw offset plus its DST savings when dateInput falls in DST there;
	 * for example, UTC to a fixed +5:30 zone adds 19,800,000 ms.
	 */
	public static Date convertTimeZone(Date dateInput,
			TimeZone fromTimeZone, TimeZone toTimeZone) {
		long fromTimeZoneOffset = 0;
		if(fromTimeZone.inDaylightTime(dateInput)){
			fromTimeZoneOffset = fromTimeZone.getDSTSavings();
		}

		long fromOffset = fromTimeZone.getRawOffset() + fromTimeZoneOffset; 

		long toTimeZoneOffset = 0;
		if(toTimeZone.inDaylightTime(dateInput)){
			toTimeZoneOffset = toTimeZone.getDSTSavings();
		}

		long toOffset = toTimeZone.getRawOffset() + toTimeZoneOffset; 

		return new Date(dateInput.getTime() + (toOffset - fromOffset));
	}
	
	public static String convertToLocalTimeForBooking(String str) {
		DateFormatter formatter = new DateFormatter();
		formatter.dateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
		
		com.obbebex.foundation.Date date = formatter.date_from(str);
		// A null result from date_from means parsing failed, and the original string is returned.
		if (date != null) {
			TimeZone fromTimeZone = TimeZone.getTimeZone("UTC");
			TimeZone toTimeZone = TimeZone.getDefault();			
			// The timestamp carries no zone and is read in the default zone; the shift goes from
			// UTC to the default zone.
			return formatTimeText(com.obbebex.foundation.Date.date(convertTimeZone(date.date(), fromTimeZone, toTimeZone)).date(), dateTimeFormatter);
		}
		
		return str;
	
	}
	
	public static String convertToLocalTimeForBookingDetails(String scheduledTimeStr) {
		DateFormatter formatter = new DateFormatter();
		formatter.dateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
		
		com.obbebex.foundation.Date date = formatter.date_from(scheduledTimeStr);
		if (date != null) {
			TimeZone fromTimeZone = TimeZone.getTimeZone("UTC");
			TimeZone toTimeZone = TimeZone.getDefault();			
			// Same conversion as convertToLocalTimeForBooking, but rendered with the single-line
			// details format.
			return formatTimeText(com.obbebex.foundation.Date.date(convertTimeZone(date.date(), fromTimeZone, toTimeZone)).date(), dateTimeDetailsFormatter);
		}
		
		return scheduledTimeStr;
	
	}

}
