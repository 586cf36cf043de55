/*
 * Static helpers for a custom time zone, parsing and formatting calendars, validating single input
 * fields and showing money amounts. The date helpers use the patterns in LibParams, and no helper
 * keeps state between calls.
 */
package com.belvidex.global;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LibUtilities {
	
	public static TimeZone getLocalTimeZone(){
		// Only time zones whose raw offset is exactly plus ten hours qualify; returns null if
		// none exist.
		String[] ids = TimeZone.getAvailableIDs(10*60*60*1000);
		if (ids.length == 0){
			return null;
		}
		
		// create a SimpleTimeZone with custom DST rules
		SimpleTimeZone aus = new SimpleTimeZone(10*60*60*1000, ids[0]);// use the first id
		// DST begins on the first Sunday of October at 02:00 local standard time.
		aus.setStartRule(Calendar.OCTOBER, 1, Calendar.SUNDAY, 2*60*60*1000);// set DST start
		// It ends on the first Sunday of April at 03:00 local daylight time.
		aus.setEndRule(Calendar.APRIL, 1, Calendar.SUNDAY, 3*60*60*1000);// set DST end

		return aus;
	}
	
	/**
	 * Uses the custom plus-ten-hour zone when one exists, otherwise the JVM default zone, and
	 * starts at the current moment.
	 */
	public static GregorianCalendar getLocalDate(){
		TimeZone timeZone = getLocalTimeZone();
		if (timeZone != null){
			return new GregorianCalendar(timeZone);
		}
		else{
			return new GregorianCalendar();
		}
	}

	public static String toDisplayDateString(GregorianCalendar dt){
		// MONTH is 0-based, hence the plus one, and no field is zero-padded. Day 5, month index 2,
		// hour 9 and minute 7 give 5/3/ followed by the year and then 9:7.
		return dt.get(GregorianCalendar.DAY_OF_MONTH)+"/"+(dt.get(GregorianCalendar.MONTH)+1)+"/"+dt.get(GregorianCalendar.YEAR)+" "+dt.get(GregorianCalendar.HOUR_OF_DAY)+":"+dt.get(GregorianCalendar.MINUTE);
	}
	
	public static String toLogDateString(GregorianCalendar dt){
	    // Formats in the JVM default zone, so the trailing Z is only text and the time is not
	    // shifted to UTC.
	    return dateFormat(dt, LibParams.DATETIME_WEBSERVICE_FORMAT_FULL);
    }

	public static String dateFormat(GregorianCalendar calendar, String format) {
		return new SimpleDateFormat(format).format(calendar.getTime());
	}

	public static GregorianCalendar dateFromDBDateTime(String dateTime){
		// Starts from the current time, and returns it unchanged when the text does not split
		// around T into exactly one date part and one time part.
		GregorianCalendar date = new GregorianCalendar();
		
		String[] dateTimeArray = dateTime.split("T");
		
		if (dateTimeArray.length == 2){
			String[] dateArray = dateTimeArray[0].split("-");
			String[] timeArray = dateTimeArray[1].split(":");
			int year = Integer.parseInt(dateArray[0]);
			int month = Integer.parseInt(dateArray[1]) -1;	// Calendar months are index 0 based (value 11 is December)
			int day = Integer.parseInt(dateArray[2]);
			int hour = Integer.parseInt(timeArray[0]);
			int minute = Integer.parseInt(timeArray[1]);
			int second = 0;
			try{
				// Accepts fractional seconds such as 45.5 and truncates them to 45. A missing or
				// unparsable seconds part leaves the value at 0.
				second = (int) Float.parseFloat(timeArray[2]);
			}catch (Exception e){
				
			}
			
			// This set call leaves MILLISECOND as it was taken from the current time and uses the
			// default zone. A missing date or time part throws an uncaught exception, and so does
			// non-numeric text.
			date.set(year, month, day, hour, minute, second);
		}
		
		return date;
	}

    public static GregorianCalendar utcDateFromDBDateTime(String dateTime){
        GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(LibParams.DATETIME_WEBSERVICE_FORMAT_FULL);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            // The input must match the full pattern, milliseconds and trailing Z included. On
            // failure the stack trace is printed and the current time in GMT is returned.
            calendar.setTime(sdf.parse(dateTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }
	 
	public static boolean validateNotBlank(String str){
   		// str must be non-null, because trim is called on it directly.
   		if ((str.trim()).length() == 0  ){
   		 	return false;
   		}
   	 	return true;
   	}
	
	public static boolean stringIsNullOrEmptyOrBlank(String str){
   		if (str == null || str.trim().equals("")){
   		 	return true;
   		}
   	 	return false;
   	}
	
	public static String formatPostalCode(String postalCode){
		if (postalCode.contains("AS REQUESTED")){
			return postalCode;
		}
		// Drops the last four characters, so ABC1234 becomes ABC. Anything shorter than four
		// characters throws StringIndexOutOfBoundsException.
		return postalCode.substring(0, postalCode.length() - 4);
	}

	public static boolean validateEmailAddress(String email){
		String emailReg ="^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,4}$";
		Pattern emailPattern = Pattern.compile(emailReg, Pattern.CASE_INSENSITIVE);
		Matcher matcher = emailPattern.matcher(email);
		return matcher.matches();
	}

	public static boolean isValidDigitOnly(String digitString){
		// The star also matches the empty string, so an empty input returns true.
		String match ="^[0-9]*$";
		Pattern pattern = Pattern.compile(match);
		Matcher matcher = pattern.matcher(digitString);
		return matcher.matches();
	}

	public static boolean validatePhoneNumber(String phoneNumber) {
		if (phoneNumber == null){
			return false;
		}
		// requires at least 8 characters after removing spaces
		phoneNumber = phoneNumber.trim().replace(" ","");
		// Only the length is checked, so 12 34 56 78 passes with 8 characters.
		return phoneNumber.length() >= 8;
	} 

    public static boolean validateReferralCode(String referralCode){
        // Needs at least three characters, all of them ASCII letters or digits.
        if (referralCode.length() >= 3) {
			Pattern pattern = Pattern.compile("^[a-zA-Z0-9]*$");
			Matcher matcher = pattern.matcher(referralCode);
			return matcher.matches();
        }
        return false;

    }
    public static boolean validatePassword(String password) {
		if (stringIsNullOrEmptyOrBlank(password)){
			return false;
		}
		// The length counts the untrimmed text, so " ab " passes with length 4.
		return password.length() >= 4;
	}

	public static String centToString(int cent)
	{
		// Zero and negative amounts both show $0.00. Otherwise 1234 becomes $12.34, using the
		// default locale's decimal separator.
		if (cent <= 0)
			return "$0.00";
		else
			return String.format("$%.2f", cent / 100F);
	}

}
