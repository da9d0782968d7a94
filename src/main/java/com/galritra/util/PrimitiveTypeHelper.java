/*
 * Converts arbitrary objects to primitives by parsing their toString text, returning a fallback
 * instead of throwing on null or unparsable input.
 */
package com.galritra.util;

public class PrimitiveTypeHelper
{

	public static boolean parseBoolean(final Object aModel)
	{
		// Anything other than case-insensitive true, including null, yields false.
		return aModel == null ? false : Boolean.parseBoolean(aModel.toString());
	}

	public static double parseDouble(final Object aModel)
	{
		// Null and unparsable text both fall through to 0.
		if (aModel != null) try
		{
			return Double.parseDouble(aModel.toString());

		}
		catch (NumberFormatException e)
		{

		}
		return 0;
	}

	public static int parseInteger(final Object aModel)
	{
		return parseInteger(aModel, 0);
	}

	public static int parseInteger(final Object aModel, final int aDefault)
	{
		try
		{
			// Returns aDefault for null or bad text; parseInteger("12abc", 5) gives 5.
			return aModel != null ? Integer.parseInt(aModel.toString()) : aDefault;
		}
		catch (NumberFormatException e)
		{
			return aDefault;
		}
	}

	public static long parseLong(final Object aModel)
	{
		if (aModel != null) try
		{
			return Long.parseLong(aModel.toString());

		}
		catch (NumberFormatException e)
		{

		}
		return 0;
	}

	public static double fractional(final double aValue)
	{
		// The cast truncates toward zero, so -2.75 gives -0.75 rather than 0.25.
		final long iPart = (long) aValue;
		return aValue - iPart;
	}

}
