// Stand-in for the Yumi ad SDK (an ad service no registry serves): only what the wrappers call.
package com.yumi.android.sdk.ads.publish.listener;

public interface IYumiMediaListener
{
	void onMediaExposure();

	void onMediaClicked();

	void onMediaClosed();

	void onMediaIncentived();
}
