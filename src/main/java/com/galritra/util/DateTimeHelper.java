/*
 * Formats dates as strings and shifts Date values between fixed time zones by adding whole hours.
 * Each method builds its own formatter or Calendar per call.
 */
package com.galritra.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateTimeHelper
{

	public static String formatAsUtc(final Date aDate, String aFormat)
	{
		// A new formatter per call because SimpleDateFormat is not safe to share between threads.
		SimpleDateFormat formater = new SimpleDateFormat(aFormat);
		formater.setTimeZone(TimeZone.getTimeZone("UTC"));

		return formater.format(aDate);
	}

	public static String formatAsISO8601WithDefaultTimeZone(final Date aDate)
	{
		// Uses the device's default zone; Z renders the offset like +0800.
		SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

		return formater.format(aDate);
	}

	public static String formatAsUSLocal(final Date aDate)
	{
		SimpleDateFormat formater = new SimpleDateFormat("MMMM d yyyy h:mm a");
		// A fixed offset with no daylight-saving change.
		formater.setTimeZone(TimeZone.getTimeZone("GMT-08:00"));

		return formater.format(aDate);
	}

	public static Date fromCST2LocaleDate(final Date aDate)
	{
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
		c.setTime(aDate);
		// Subtracts 8 hours, then adds the device's raw offset in whole hours; with a default zone
		// of UTC+1 the net shift is -7 hours.
		c.add(Calendar.HOUR, -8);
		c.add(Calendar.HOUR, TimeZone.getDefault().getRawOffset() / (1000 * 60 * 60));

		return c.getTime();
	}

	public static Date fromLocaleToCSTDate(final Date aDate)
	{
		TimeZone defaultTimeZone = TimeZone.getDefault();
		Calendar c = Calendar.getInstance(defaultTimeZone);
		c.setTime(aDate);
		// Adds the device's raw offset then 8 hours; with a default zone of UTC-5 the net shift is
		// +3 hours.
		c.add(Calendar.HOUR, defaultTimeZone.getRawOffset() / (1000 * 60 * 60));
		c.add(Calendar.HOUR, 8);

		return c.getTime();
	}

	public static Date fromUnixTimestamp(final long aTimestamp, final boolean aTransformToLocale)
	{
		final String timezone = aTransformToLocale ? "Asia/Shanghai" : "GMT";
		final Calendar c = Calendar.getInstance(TimeZone.getTimeZone(timezone));
		// The timestamp is in seconds; multiplying by 1000 gives the milliseconds Calendar
		// expects.
		c.setTimeInMillis(aTimestamp * 1000);

		return c.getTime();
	}

	public static Date fromGMT2LocaleDate(final Date aDate)
	{
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		c.setTime(aDate);
		c.add(Calendar.HOUR, TimeZone.getDefault().getRawOffset() / (1000 * 60 * 60));

		return c.getTime();
	}

}
