package com.talrator;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.zaldelix.ctrm.free.NonCMCC.wxapi.WXPayEntryActivity;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Does the host's part under Robolectric: runs the main looper and starts each activity that was
 * started (WeChat's answer to WXPayEntryActivity), until done holds or 10 s pass.
 */
public class Host
{
	public static void runUntil(BooleanSupplier done) throws InterruptedException
	{
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(10))
		{
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (started != null)
			{
				Robolectric.buildActivity(WXPayEntryActivity.class, started).setup();
			}
		}
	}
}
