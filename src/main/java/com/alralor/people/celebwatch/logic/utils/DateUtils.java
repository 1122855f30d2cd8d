package com.alralor.people.celebwatch.logic.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {
    public static String TODAY_FORMAT = "h:mma";
    public static String THIS_WEEK_FORMAT = "MM/dd/yyyy";
    public static String OLDER_FORMAT = "MM/dd/yyyy";

    /**
     * Subtracts the default zone's offset. DST is judged for aDate, not for the current moment.
     * For UTC+5:30, offset=19800000 ms, so hours=5 and minutes=30.
     */
    public static Date getGmtDate(Date aDate) {

        Calendar c = Calendar.getInstance();
        c.setTime(aDate);
        TimeZone z = c.getTimeZone();
        int offset = z.getRawOffset();
        if(z.inDaylightTime(aDate)){
            offset = offset + z.getDSTSavings();
        }
        // For negative offsets both parts come out negative. For example, -12600000 ms gives
        // hours=-3 and minutes=-30.
        int offsetHrs = offset / 1000 / 60 / 60;
        int offsetMins = offset / 1000 / 60 % 60;

        c.add(Calendar.HOUR_OF_DAY, (-offsetHrs));
        c.add(Calendar.MINUTE, (-offsetMins));

        return c.getTime();
    }
    /**
     * Inverse of getGmtDate: adds the same offset, with DST again judged for aDate.
     */
    public static Date getLocalDate(Date aDate) {

        Calendar c = Calendar.getInstance();
        c.setTime(aDate);
        TimeZone z = c.getTimeZone();
        int offset = z.getRawOffset();
        if(z.inDaylightTime(aDate)){
            offset = offset + z.getDSTSavings();
        }
        int offsetHrs = offset / 1000 / 60 / 60;
        int offsetMins = offset / 1000 / 60 % 60;

        c.add(Calendar.HOUR_OF_DAY, (offsetHrs));
        c.add(Calendar.MINUTE, (offsetMins));

        return c.getTime();
    }

    /**
     * Checks if two calendars represent the same day ignoring time.
     * @param lhs the first date, not altered, not null
     * @param rhs the second date, not altered, not null
     * @return true if they represent the same day
     * @throws IllegalArgumentException if lhs is <code>null</code>
     */
    public static boolean isSameDay(Calendar lhs, Calendar rhs) {
        if (lhs == null) {
            throw new IllegalArgumentException("The dates must not be null");
        }
        return (rhs.get(Calendar.ERA) == lhs.get(Calendar.ERA) &&
                rhs.get(Calendar.YEAR) == lhs.get(Calendar.YEAR) &&
                rhs.get(Calendar.DAY_OF_YEAR) == lhs.get(Calendar.DAY_OF_YEAR));
    }

    /**
     * Checks if two calendars represent the same week of the year.
     * @param lhs the first date, not altered, not null
     * @param rhs the second date, not altered, not null
     * @return true if they represent the same week
     * @throws IllegalArgumentException if lhs is <code>null</code>
     */
    public static boolean isSameWeek(Calendar lhs, Calendar rhs) {
        if (lhs == null ) {
            throw new IllegalArgumentException("The dates must not be null");
        }
        // WEEK_OF_YEAR depends on the calendar's locale, including its first day of the week.
        return (rhs.get(Calendar.ERA) == lhs.get(Calendar.ERA) &&
                rhs.get(Calendar.YEAR) == lhs.get(Calendar.YEAR) &&
                rhs.get(Calendar.WEEK_OF_YEAR) == lhs.get(Calendar.WEEK_OF_YEAR));
    }

    /**
     * Today gives "h:mma", e.g. "3:05PM". Every other date, this week or older, gives
     * "MM/dd/yyyy".
     */
    public static String getTimeString(long timedate) {

        Calendar now = Calendar.getInstance();
        Calendar toFormat = Calendar.getInstance();
        toFormat.setTimeInMillis(timedate);

        long milliseconds1 = now.getTimeInMillis();
        long milliseconds2 = toFormat.getTimeInMillis();
        long diff = milliseconds1 - milliseconds2;
        long hours = diff / (60 * 60 * 1000);
        long minutes = (diff / (60 * 1000)) - (60 * hours);
        long seconds = diff / 1000;
        boolean isToday = DateUtils.isSameDay(now, toFormat);
        boolean isThisWeek = DateUtils.isSameWeek(now, toFormat);
        SimpleDateFormat sdf = new SimpleDateFormat(OLDER_FORMAT);
        // Today is tested before this week, so same-day times never use the week format.
        if(isToday) {
            sdf = new SimpleDateFormat(TODAY_FORMAT);
        } else  if(isThisWeek) {
            sdf = new SimpleDateFormat(THIS_WEEK_FORMAT);
        }
        return sdf.format(toFormat.getTime());
    }

    public static String getLongDateString(long timedate) {
        DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.LONG);
        // The long is boxed and taken as epoch milliseconds, then formatted in the default locale.
        return dateFormatter.format(timedate);
    }

    /**
     * 90 minutes gives "1h", 45 minutes gives "45m", and 30 seconds gives "30" with no unit.
     * Exactly 24 hours gives "24h". Anything over 24 hours, under one second or in the future
     * gives null.
     */
    public static String getTimeStringSince(long sinceDate) {

        String diffString = null;

        Calendar now = Calendar.getInstance();
        Calendar toFormat = Calendar.getInstance();
        toFormat.setTimeInMillis(sinceDate);

        long milliseconds1 = now.getTimeInMillis();
        long milliseconds2 = toFormat.getTimeInMillis();
        long diff = milliseconds1 - milliseconds2;
        long hours = diff / (60 * 60 * 1000);
        long minutes = (diff / (60 * 1000)) - (60 * hours);
        long seconds = diff / 1000 ;

        if( hours > 24 ) {
            diffString = null;
        } else if (hours > 0) {
            diffString = String.format("%dh", hours);
        } else if (minutes > 0) {
            diffString = String.format("%dm", minutes);
        } else if (seconds > 0) {
            diffString = String.format("%d", seconds);
        }
        return diffString;
    }

    public static String getTimeString(Date aDate) {
        // A null date throws.
        return getTimeString(aDate.getTime());
    }
}
