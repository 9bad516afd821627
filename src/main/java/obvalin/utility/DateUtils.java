package obvalin.utility;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import obvalin.appdata.Dependencies;
import obvalin.model.DateItem;

/**
 * Date parsing and formatting. The server's dates are "yyyy-MM-dd HH:mm:ss"; they are read in the
 * device's zone, apart from the explicit UTC conversions.
 */
public final class DateUtils {

    public static final String SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static DateUtils instance;

    private DateUtils() {
    }

    public static DateUtils getInstance() {
        if (instance == null) {
            instance = new DateUtils();
        }
        return instance;
    }

    /** Now as "yyyy-MM-dd HH:mm:ss" (date and time split by a space). */
    public String getTodaysDate() {
        return getTodaysDate(SERVER_FORMAT);
    }

    public String getTodaysDate(String pattern) {
        return getTodaysDate(pattern, Locale.ENGLISH);
    }

    public String getTodaysDate(String pattern, Locale locale) {
        return getFormattedDate(new Date(), pattern, locale);
    }

    public String getFormattedDate(Date date, String pattern) {
        return getFormattedDate(date, pattern, Locale.ENGLISH);
    }

    public String getFormattedDate(Date date, String pattern, Locale locale) {
        return new SimpleDateFormat(pattern, locale).format(date);
    }

    /** A server date as a Date; null when it can't be read. */
    public Date getDate(String date, Context context) {
        // a date alone (Task.getOnlyDateOfTask) is the start of that day
        return parse(date != null && date.length() == 10 ? date + " 00:00:00" : date, SERVER_FORMAT, TimeZone.getDefault());
    }

    /** A server date in the given pattern and locale. */
    public String parseDateAs(String date, String outPattern, Locale locale, Context context) {
        return parseDateAs(date, SERVER_FORMAT, outPattern, locale);
    }

    /** A server date in the given pattern, in the user's locale. */
    public String parseDateAs(String date, String outPattern, Context context) {
        return parseDateAs(date, outPattern, Dependencies.getLocale(context), context);
    }

    public String parseDateAs(String date, String inPattern, String outPattern) {
        return parseDateAs(date, inPattern, outPattern, Locale.ENGLISH);
    }

    /** The date re-written from one pattern to another; the input as it was when it can't be read. */
    public String parseDateAs(String date, String inPattern, String outPattern, Locale locale) {
        Date parsed = parse(date, inPattern, TimeZone.getDefault());
        return parsed == null ? Utils.assign(date) : new SimpleDateFormat(outPattern, locale).format(parsed);
    }

    /** A local server date as UTC. */
    public String convertToUTC(String localDate) {
        return convert(localDate, TimeZone.getDefault(), TimeZone.getTimeZone("UTC"));
    }

    /** A UTC server date as local time. */
    public String convertToLocal(String utcDate) {
        return convert(utcDate, TimeZone.getTimeZone("UTC"), TimeZone.getDefault());
    }

    /** A UTC server date moved by the offset (minutes east of UTC). */
    public Date convertTimeIntoTimezone(String utcDate, Long offsetMinutes, Context context) {
        Date date = parse(utcDate, SERVER_FORMAT, TimeZone.getTimeZone("UTC"));
        if (date == null) {
            return null;
        }
        long shift = offsetMinutes * 60000 - TimeZone.getDefault().getOffset(date.getTime());
        return new Date(date.getTime() + shift);
    }

    public long getLocalDateInMillis(String date, String pattern) {
        Date parsed = parse(date, pattern, TimeZone.getDefault());
        return parsed == null ? 0 : parsed.getTime();
    }

    /** 0-based, as Calendar.MONTH. */
    public int getCurrentMonth() {
        return Calendar.getInstance().get(Calendar.MONTH);
    }

    public int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public int get(Calendar calendar, int field) {
        return calendar.get(field);
    }

    /** Days in the month (0-based) of the year. */
    public int getDaysCount(int month, int year) {
        return new GregorianCalendar(year, month, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public ArrayList<DateItem> getAllDatesInMonth(int month, int year) {
        ArrayList<DateItem> dates = new ArrayList<>();
        for (int day = 1; day <= getDaysCount(month, year); day++) {
            dates.add(new DateItem(day, month, year));
        }
        return dates;
    }

    private static String convert(String date, TimeZone from, TimeZone to) {
        Date parsed = parse(date, SERVER_FORMAT, from);
        if (parsed == null) {
            return Utils.assign(date);
        }
        SimpleDateFormat format = new SimpleDateFormat(SERVER_FORMAT, Locale.ENGLISH);
        format.setTimeZone(to);
        return format.format(parsed);
    }

    private static Date parse(String date, String pattern, TimeZone zone) {
        if (Utils.isEmpty(date)) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        format.setTimeZone(zone);
        try {
            return format.parse(date);
        } catch (ParseException e) {
            return null;
        }
    }
}
