package com.talrator.common;

public class ExceptionHandler
{
	/**
	 * Logs an exception caught in className.methodName, with its stack trace when printStackTrace is set.
	 */
	public static void HandleException(String className, String methodName, Exception exception, boolean printStackTrace)
	{
		Log.e("MySDK", "Exception in " + className + "." + methodName + ": " + exception);
		if (printStackTrace)
		{
			exception.printStackTrace();
		}
	}
}
