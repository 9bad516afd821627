package product.clicklabs.jugnoo.driver.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Date and time formatting. The server sends times in UTC, either as "yyyy-MM-dd HH:mm:ss" or in
 * ISO form ("2021-05-01T10:00:00.000Z"); the app keeps local times as "yyyy-MM-dd HH:mm:ss".
 */
public class DateOperations {

	private static final String LOCAL_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final String[] PATTERNS = {"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'",
			"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "HH:mm:ss", "HH:mm"};

	public static String getCurrentTime() {
		return new SimpleDateFormat(LOCAL_FORMAT, Locale.ENGLISH).format(new Date());
	}

	/** Reads a time in any of the server's forms, in the zone given; null when it isn't one. */
	private static Date parse(String time, TimeZone zone) {
		if (time == null) {
			return null;
		}
		for (String pattern : PATTERNS) {
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
			format.setTimeZone(zone);
			format.setLenient(false);
			try {
				return format.parse(time.trim());
			} catch (ParseException ignored) {
				// try the next form
			}
		}
		return null;
	}

	private static String format(Date date, String pattern, TimeZone zone) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
		format.setTimeZone(zone);
		return format.format(date);
	}

	/** A UTC time as local "yyyy-MM-dd HH:mm:ss"; a time that can't be read is given back as it is. */
	public static String utcToLocalWithTZFallback(String utcTime) {
		Date date = parse(utcTime, TimeZone.getTimeZone("UTC"));
		return date == null ? utcTime : format(date, LOCAL_FORMAT, TimeZone.getDefault());
	}

	private static String reformatLocal(String localTime, String pattern) {
		Date date = parse(localTime, TimeZone.getDefault());
		return date == null ? localTime : format(date, pattern, TimeZone.getDefault());
	}

	/** A local time as "01 May 2021, 10:00 AM". */
	public static String convertDateViaFormat(String localTime) {
		return reformatLocal(localTime, "dd MMM yyyy, hh:mm a");
	}

	/** A local time as "01 May, 10:00 AM". */
	public static String convertDateSmallViaFormat(String localTime) {
		return reformatLocal(localTime, "dd MMM, hh:mm a");
	}

	/** A date as "01 May". */
	public static String convertMonthDayViaFormat(String date) {
		return reformatLocal(date, "dd MMM");
	}

	public static String convertTimeStampToDateMonthDay(String utcTime) {
		return convertTimeStampToDateMonthDay(utcTime, false);
	}

	/** A UTC time stamp's local date as "01 May", or "01 May 2021" with the year. */
	public static String convertTimeStampToDateMonthDay(String utcTime, boolean withYear) {
		Date date = parse(utcTime, TimeZone.getTimeZone("UTC"));
		return date == null ? utcTime : format(date, withYear ? "dd MMM yyyy" : "dd MMM", TimeZone.getDefault());
	}

	/** A plan's end (UTC) as a local date, "01 May 2021". */
	public static String utcToLocalForPlans(String utcTime) {
		Date date = parse(utcTime, TimeZone.getTimeZone("UTC"));
		return date == null ? utcTime : format(date, "dd MMM yyyy", TimeZone.getDefault());
	}

	/**
	 * A UTC time as a Date. With {@code timeOnly} the text is only a time of day ("HH:mm:ss"),
	 * taken as today's (UTC) date.
	 */
	public static Date getUTCDateTime(String utcTime, boolean timeOnly) {
		TimeZone utc = TimeZone.getTimeZone("UTC");
		Date date = parse(utcTime, utc);
		if (date == null) {
			return new Date();
		}
		if (timeOnly) {
			Calendar time = Calendar.getInstance(utc);
			time.setTime(date);
			Calendar today = Calendar.getInstance(utc);
			today.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
			today.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
			today.set(Calendar.SECOND, time.get(Calendar.SECOND));
			today.set(Calendar.MILLISECOND, 0);
			return today.getTime();
		}
		return date;
	}

	/** A UTC Date in the local zone, in the pattern given. */
	public static String utcToProvidedFormat(Date utcDate, String pattern) {
		return utcDate == null ? "" : format(utcDate, pattern, TimeZone.getDefault());
	}

	/** A UTC time text in the local zone, in the pattern given. */
	public static String utcToProvidedFormat(String utcTime, String pattern) {
		Date date = parse(utcTime, TimeZone.getTimeZone("UTC"));
		return date == null ? (utcTime == null ? "" : utcTime) : format(date, pattern, TimeZone.getDefault());
	}

	public static String getUTCTimeInLocalTimeStamp(String utcTime, boolean timeOnly) {
		return getUTCTimeInLocalTimeStamp(utcTime, timeOnly, "dd MMM", "hh:mm a");
	}

	/** A UTC time as local text: only the time of day with {@code timeOnly}, else date and time. */
	public static String getUTCTimeInLocalTimeStamp(String utcTime, boolean timeOnly, String datePattern,
													String timePattern) {
		Date date = getUTCDateTime(utcTime, timeOnly);
		return format(date, timeOnly ? timePattern : datePattern + ", " + timePattern, TimeZone.getDefault());
	}

	/** Milliseconds from the second local time to the first. */
	public static long getTimeDifference(String time1, String time2) {
		Date first = parse(time1, TimeZone.getDefault());
		Date second = parse(time2, TimeZone.getDefault());
		return first == null || second == null ? 0 : first.getTime() - second.getTime();
	}

	/** Whole days from the date given to the UTC end date (0 once the end has passed). */
	public static long diffTwoDays(String utcEnd, Date from) {
		Date end = parse(utcEnd, TimeZone.getTimeZone("UTC"));
		if (end == null || from == null) {
			return 0;
		}
		return Math.max(0, TimeUnit.MILLISECONDS.toDays(end.getTime() - from.getTime()));
	}

	/** Whole days from the UTC start to the UTC end. */
	public static long diffTwoDays(String utcEnd, String utcStart) {
		return diffTwoDays(utcEnd, parse(utcStart, TimeZone.getTimeZone("UTC")));
	}
}
