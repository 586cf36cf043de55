package com.belvidex.common;

import java.util.Date;
import java.util.TimeZone;

public class TimeUtils {

	/**
	 * Shifts the instant by the difference between the two zones' offsets, daylight saving
	 * included, so the result prints the target wall-clock time in the device zone.
	 */
	public static Date convertTimeZone(Date date, TimeZone sourceTimeZone, TimeZone targetTimeZone) {
		long sourceOffset = sourceTimeZone.getRawOffset();
		// Daylight saving is tested for both zones at the given instant, not at the shifted one.
		if (sourceTimeZone.inDaylightTime(date)) {
			sourceOffset += sourceTimeZone.getDSTSavings();
		}
		long targetOffset = targetTimeZone.getRawOffset();
		if (targetTimeZone.inDaylightTime(date)) {
			targetOffset += targetTimeZone.getDSTSavings();
		}
		// Example: a source offset of +1:00 and a target of +5:30 differ by +4:30 h, so 10:00
		// source time prints as 14:30.
		return new Date(date.getTime() + (targetOffset - sourceOffset));
	}
}
