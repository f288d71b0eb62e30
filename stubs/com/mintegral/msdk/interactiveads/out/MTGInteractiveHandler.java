// Stand-in for the Mintegral ad SDK (an ad service no registry serves): only what the wrappers call.
// A load answers on the main looper and fails for an empty unit id; a show reports shown, then closed.
package com.mintegral.msdk.interactiveads.out;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class MTGInteractiveHandler
{
	private final Activity activity;
	private final String unitId;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private InteractiveAdsListener listener;
	private boolean loaded;

	public MTGInteractiveHandler(Activity activity, Map<String, Object> properties)
	{
		this.activity = activity;
		this.unitId = (String) properties.get("unit_id");
	}

	public void setInteractiveAdsListener(InteractiveAdsListener listener)
	{
		this.listener = listener;
	}

	public void load()
	{
		handler.post(() -> {
			loaded = unitId != null && !unitId.isEmpty();
			if (loaded)
			{
				listener.onInterActiveMaterialLoadSuccess();
				listener.onInteractivelLoadSuccess(0);
			}
			else
			{
				listener.onInteractiveLoadFail("no unit id");
			}
		});
	}

	public void show()
	{
		handler.post(() -> {
			if (!loaded || activity.isFinishing())
			{
				listener.onInteractiveShowFail(loaded ? "activity is finishing" : "no ad loaded");
				return;
			}
			loaded = false;
			listener.onInteractiveShowSuccess();
			listener.onInteractivePlayingComplete(true);
			listener.onInteractiveClosed();
		});
	}
}
