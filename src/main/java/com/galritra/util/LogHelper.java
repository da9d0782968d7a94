/*
 * Wraps android.util.Log so verbose, debug and info output can be switched off with one constant,
 * while warnings and errors are always logged.
 */
package com.galritra.util;

import android.util.Log;

public class LogHelper
{
	/**
	 * A compile-time false, so the v, d and i methods log nothing.
	 */
	private static final boolean DEBUG = false;

	public static void v(String tag, String string)
	{
		if (DEBUG)
		{
			Log.v(tag, string);
		}
	}

	public static void v(String tag, String string, Throwable e)
	{
		if (DEBUG)
		{
			Log.v(tag, string, e);
		}
	}

	public static void d(String tag, String string)
	{
		if (DEBUG)
		{
			Log.d(tag, string);
		}
	}

	public static void d(String tag, String string, Throwable e)
	{
		if (DEBUG)
		{
			Log.d(tag, string, e);
		}
	}

	public static void i(String tag, String string)
	{
		if (DEBUG)
		{
			Log.i(tag, string);
		}
	}

	public static void i(String tag, String string, Throwable e)
	{
		if (DEBUG)
		{
			Log.i(tag, string, e);
		}
	}

	/**
	 * Warning and error methods skip the DEBUG check and always reach Log.
	 */
	public static void w(String tag, String string)
	{
		Log.w(tag, string);
	}

	public static void w(String tag, String string, Throwable e)
	{
		Log.w(tag, string, e);
	}

	public static void e(String tag, String string)
	{
		Log.e(tag, string);
	}

	public static void e(String tag, String string, Throwable e)
	{
		Log.e(tag, string, e);
	}

}
