// Stand-in for the Yumi ad SDK (an ad service no registry serves): only what the wrappers call.
// A request answers on the main looper; an empty slot id is never prepared. A prepared media plays
// to its end and rewards; one shown while not prepared closes without reward.
package com.yumi.android.sdk.ads.publish;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.yumi.android.sdk.ads.publish.listener.IYumiMediaListener;

public class YumiMedia
{
	private final String slotId;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private IYumiMediaListener listener;
	private boolean prepared;

	public YumiMedia(Activity activity, String slotId)
	{
		this.slotId = slotId;
	}

	public void setMediaEventListner(IYumiMediaListener listener)
	{
		this.listener = listener;
	}

	public void requestYumiMedia()
	{
		handler.post(() -> prepared = !slotId.isEmpty());
	}

	public boolean isMediaPrepared()
	{
		return prepared;
	}

	public void showMedia()
	{
		handler.post(() -> {
			if (prepared)
			{
				prepared = false;
				listener.onMediaExposure();
				listener.onMediaIncentived();
			}
			listener.onMediaClosed();
		});
	}

	/**
	 * Drops the answers not given yet.
	 */
	public void onDestory()
	{
		prepared = false;
		handler.removeCallbacksAndMessages(null);
	}
}
