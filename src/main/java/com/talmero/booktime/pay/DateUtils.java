package com.talmero.booktime.pay;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times written the way a list shows them: "HH:mm" today, "昨天 HH:mm" yesterday, "MM-dd HH:mm"
 * this year, else "yyyy-MM-dd HH:mm".
 */
public class DateUtils {

    /** For a time in milliseconds. */
    public static String getFriendlyTimeString(long time) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        Calendar now = Calendar.getInstance();
        Calendar yesterday = (Calendar) now.clone();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        String pattern;
        if (then.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) {
            pattern = "昨天 HH:mm";
        } else if (then.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
            pattern = "yyyy-MM-dd HH:mm";
        } else if (then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
            pattern = "HH:mm";
        } else {
            pattern = "MM-dd HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    /** For a time written "yyyy-MM-dd HH:mm:ss"; text that is no such time comes back as it is. */
    public static String getFriendlyTimeString(String time) {
        try {
            return getFriendlyTimeString(Timestamp.valueOf(time).getTime());
        } catch (Exception e) {
            return time;
        }
    }
}
