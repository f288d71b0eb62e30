// Stand-in for the Yumi ad SDK (an ad service no registry serves): only what the wrappers call.
package com.yumi.android.sdk.ads.publish.listener;

import com.yumi.android.sdk.ads.publish.enumbean.LayerErrorCode;

public interface IYumiInterstititalListener
{
	void onInterstitialPrepared();

	void onInterstitialPreparedFailed(LayerErrorCode layerErrorCode);

	void onInterstitialExposure();

	void onInterstitialClicked();

	void onInterstitialClosed();

	void onInterstitialExposureFailed();
}
