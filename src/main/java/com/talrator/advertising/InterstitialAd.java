/*
 * An interstitial ad the game shows, with a listener for its events.
 */
package com.talrator.advertising;

public interface InterstitialAd
{
	void show();

	void setInterstitialAdListener(InterstitialAdListener listener);
}
