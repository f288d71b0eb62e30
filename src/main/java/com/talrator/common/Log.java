/*
 * Static wrappers that pass a tag and message to android.util.Log at info, debug or error level.
 */
package com.talrator.common;

/**
 * The SDK's logging, passed on to android.util.Log.
 */
public class Log
{
	public static void i(String tag, String message)
	{
		android.util.Log.i(tag, message);
	}

	public static void d(String tag, String message)
	{
		android.util.Log.d(tag, message);
	}

	public static void e(String tag, String message)
	{
		android.util.Log.e(tag, message);
	}
}
