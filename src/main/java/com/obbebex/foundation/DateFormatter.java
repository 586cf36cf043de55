/*
 * Wraps a SimpleDateFormat to format and parse Date values with a settable pattern and time zone.
 */
package com.obbebex.foundation;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class DateFormatter extends NSObject {
    SimpleDateFormat _dateFormat;

    public DateFormatter() {
        super();
        _dateFormat = new SimpleDateFormat();
    }

    /**
     * Replaces the whole formatter, so any time zone set earlier is lost; set the pattern before
     * calling timeZone.
     */
    public void dateFormat(String format) {
        _dateFormat = new SimpleDateFormat(format);
    }

    public String dateFormat() {
        return _dateFormat.toPattern();
    }

    public String string_from(Date date) {
        return _dateFormat.format(date.date());
    }

    /**
     * SimpleDateFormat.parse reads from the start of the string and can stop before its end.
     */
    public Date date_from(String string) {
        try {
            java.util.Date nativeDate = _dateFormat.parse(string);
            Date date = new Date();
            date.date = nativeDate;

            return date;
        } catch (ParseException e) {
            // unparsable input yields null
        }
        return null;
    }

    public void timeZone(NSTimeZone timeZone) {
        _dateFormat.setTimeZone(timeZone.timeZone());
    }
 }
