// Stand-in for the Mintegral ad SDK (an ad service no registry serves): only what the wrappers call.
// A load answers on the main looper and fails for an empty unit id; a show reports shown, then closed.
package com.mintegral.msdk.interstitialvideo.out;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class MTGInterstitialVideoHandler
{
	private final Activity activity;
	private final String unitId;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private InterstitialVideoListener listener;
	private boolean loaded;

	public MTGInterstitialVideoHandler(Activity activity, String unitId)
	{
		this.activity = activity;
		this.unitId = unitId;
	}

	public void setInterstitialVideoListener(InterstitialVideoListener listener)
	{
		this.listener = listener;
	}

	public void load()
	{
		handler.post(() -> {
			loaded = unitId != null && !unitId.isEmpty();
			if (loaded)
			{
				listener.onLoadSuccess(unitId);
				listener.onVideoLoadSuccess(unitId);
			}
			else
			{
				listener.onVideoLoadFail("no unit id");
			}
		});
	}

	public void show()
	{
		handler.post(() -> {
			if (!loaded || activity.isFinishing())
			{
				listener.onShowFail(loaded ? "activity is finishing" : "no video loaded");
				return;
			}
			loaded = false;
			listener.onAdShow();
			listener.onAdClose(true);
		});
	}
}
