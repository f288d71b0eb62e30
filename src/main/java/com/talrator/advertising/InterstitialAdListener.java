/*
 * Callbacks an interstitial makes as it prepares, shows, fails, closes or is clicked.
 */
package com.talrator.advertising;

public interface InterstitialAdListener
{
	void onShown();

	void onPrepared();

	void onError(String errorCode, String message);

	void onClosed();

	void onClicked();
}
