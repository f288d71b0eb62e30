// Stand-in for the Mintegral ad SDK (an ad service no registry serves): only what the wrappers call.
package com.mintegral.msdk.interstitialvideo.out;

public interface InterstitialVideoListener
{
	void onLoadSuccess(String unitId);

	void onVideoLoadSuccess(String unitId);

	void onVideoLoadFail(String errorMsg);

	void onAdShow();

	void onAdClose(boolean isCompleteView);

	void onShowFail(String errorMsg);

	void onVideoAdClicked(String unitId);
}
