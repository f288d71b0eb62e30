/*
 * Turns each interstitial and rewarded-video callback into a short string appended to events, so a
 * test can compare the whole sequence an ad produced with a single list equality.
 */
package com.talrator.advertising;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Records the events an ad gives, as a game's listener would get them.
 */
public class Recorder implements InterstitialAdListener, RewardedVideoAdListener
{
	public final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	@Override
	public void onShown()
	{
		events.add("shown");
	}

	@Override
	public void onPrepared()
	{
		events.add("prepared");
	}

	@Override
	public void onError(String errorCode, String message)
	{
		events.add("error " + errorCode + " " + message);
	}

	@Override
	public void onClosed()
	{
		events.add("closed");
	}

	@Override
	public void onClicked()
	{
		events.add("clicked");
	}

	@Override
	public void onStarted()
	{
		events.add("started");
	}

	@Override
	public void onComplete(Reward[] rewards)
	{
		// Arrays.toString writes the rewards in brackets, comma-separated, using each Reward's
		// toString; a null array is recorded as "complete null".
		events.add("complete " + Arrays.toString(rewards));
	}

	@Override
	public void onCancel()
	{
		events.add("cancel");
	}
}
