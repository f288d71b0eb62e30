// Stand-in for the Yumi ad SDK (an ad service no registry serves): only what the wrappers call.
// A request answers on the main looper and fails for an empty slot id; a show reports exposure, then closed.
package com.yumi.android.sdk.ads.publish;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.yumi.android.sdk.ads.publish.enumbean.LayerErrorCode;
import com.yumi.android.sdk.ads.publish.listener.IYumiInterstititalListener;

public class YumiInterstitial
{
	private final String slotId;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private IYumiInterstititalListener listener;
	private boolean prepared;

	public YumiInterstitial(Activity activity, String slotId, boolean autoRequest)
	{
		this.slotId = slotId;
	}

	public void setInterstitialEventListener(IYumiInterstititalListener listener)
	{
		this.listener = listener;
	}

	public void requestYumiInterstitial()
	{
		handler.post(() -> {
			prepared = !slotId.isEmpty();
			if (prepared)
			{
				listener.onInterstitialPrepared();
			}
			else
			{
				listener.onInterstitialPreparedFailed(LayerErrorCode.ERROR_INVALID);
			}
		});
	}

	public void showInterstitial(boolean fromGame)
	{
		handler.post(() -> {
			if (!prepared)
			{
				listener.onInterstitialExposureFailed();
				return;
			}
			prepared = false;
			listener.onInterstitialExposure();
			listener.onInterstitialClosed();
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
