// Stand-in for the Mintegral ad SDK (an ad service no registry serves): only what the wrappers call.
package com.mintegral.msdk.interactiveads.out;

public interface InteractiveAdsListener
{
	void onInteractivelLoadSuccess(int index);

	void onInterActiveMaterialLoadSuccess();

	void onInteractiveLoadFail(String message);

	void onInteractiveShowSuccess();

	void onInteractiveShowFail(String message);

	void onInteractiveClosed();

	void onInteractiveAdClick();

	void onInteractivePlayingComplete(boolean isComplete);
}
