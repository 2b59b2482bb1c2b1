/*
 * Small time helpers built on System.currentTimeMillis, so every date here is ms since the epoch.
 */
package com.belrorio.notificationgenerator.util;

import java.text.DateFormat;
import java.util.Date;

public class DateHelper {

    public static long getCurrentDate() {
        return System.currentTimeMillis();
    }

    /**
     * Formats the date in java.text.DateFormat's styles, for example DateFormat.MEDIUM. An unset
     * date (0) gives an empty text.
     */
    public static String getDateTime(long date, int dateStyle, int timeStyle) {
        // 0 stands for an unset date, the same convention as a template's unset end date.
        if (date == 0) {
            return "";
        }
        return DateFormat.getDateTimeInstance(dateStyle, timeStyle).format(new Date(date));
    }

    /**
     * A start date is valid while it is still ahead of now.
     */
    public static boolean isValidSchedulingDateStart(long now, long dateStart) {
        // A start equal to now already counts as invalid.
        return dateStart > now;
    }
}
