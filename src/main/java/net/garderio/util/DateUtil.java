/*
 * Converts between strings and Dates with SimpleDateFormat, creating a new formatter on each call.
 * Failures are reported through null or empty results rather than exceptions.
 */
package net.garderio.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	public static Date toDate(String strDate, String pattern) {
		// Null or empty input and unparseable text all return null.
		if (pattern == null || strDate == null || strDate.equals("")) {
			return null;
		}

		SimpleDateFormat df = new SimpleDateFormat(pattern);
		try {
			return df.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

    public static String formateDate(Date date, String pattern) {
        // A null date gives "" and is checked before the pattern, so a null pattern with a valid
        // date gives null.
        if(date == null){
            return "";
        }

        if (pattern == null) {
            return null;
        }
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        return formatter.format(date);
    }

    public static String formateDate(String pattern){
        if(pattern == null){
            return null;
        }
        // Formats the current moment.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        return formatter.format(c.getTime());
    }
}
