package com.talrator.advertising;

/**
 * An interstitial whose load state can be read before showing it.
 */
public interface StatefulInterstitialAd extends InterstitialAd
{
	enum State
	{
		NOT_LOADED,
		LOADING,
		LOADED
	}

	State getState();
}
