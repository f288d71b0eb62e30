/*
 * Wraps Mintegral's interstitial video handler in the same three-state model as the interactive
 * wrapper. The constructor starts a load, and an inner listener moves the outer state on SDK
 * callbacks and forwards events to a replaceable InterstitialAdListener. Only the video-load
 * callback marks the ad LOADED, so show() waits for the video itself and not for the first load
 * notice. Closing the ad, or asking to show it before it has loaded, starts the next load.
 */
package com.talrator.advertising;

import android.app.Activity;

import com.mintegral.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mintegral.msdk.interstitialvideo.out.MTGInterstitialVideoHandler;
import com.talrator.common.Log;

public class MintegralInterstitialVideoAd implements StatefulInterstitialAd
{
	private final MTGInterstitialVideoHandler interstitialHandler;
	private final InterstitialVideoListenerWrapper listener;
	private State state = State.NOT_LOADED;
	
	public MintegralInterstitialVideoAd(Activity activity, String unitId)
	{
		this.interstitialHandler = new MTGInterstitialVideoHandler(activity, unitId);
		this.listener = new InterstitialVideoListenerWrapper();
		this.interstitialHandler.setInterstitialVideoListener(this.listener);
		// LOADING is set before load() so that a load callback, even one that fires at once,
		// leaves its own state in place.
		this.state = State.LOADING;
		this.interstitialHandler.load();
	}
	
	@Override
	public State getState()
	{
		return this.state;
	}

	@Override
	public void show()
	{
		if(this.state == State.LOADED)
		{
			this.interstitialHandler.show();
		}
		else
		{
			// Not loaded yet: report the ad as closed and start loading again
			this.listener.onAdClose(false);
			this.state = State.LOADING;
			this.interstitialHandler.load();
		}
	}

	@Override
	public void setInterstitialAdListener(InterstitialAdListener listener)
	{
		this.listener.setInterstitialAdListener(listener);
		if(this.state == State.LOADED)
		{
			// Replays onPrepared for an ad that finished loading before this listener was
			// attached; that earlier event went to the no-op default.
			listener.onPrepared();
		}
	}

	private class InterstitialVideoListenerWrapper implements InterstitialVideoListener
	{
		private InterstitialAdListener interstitialAdListener = new InterstitialAdListener()
		{
			@Override
			public void onShown() {}
			@Override
			public void onPrepared() {}
			@Override
			public void onError(String errorCode, String message) {}
			@Override
			public void onClosed() {}
			@Override
			public void onClicked() {}
		};
		
		public void setInterstitialAdListener(InterstitialAdListener interstitialAdListener)
		{
			this.interstitialAdListener = interstitialAdListener;
		}
		
		@Override
		public void onLoadSuccess(String unitId)
		{
			// This callback only logs; the state stays LOADING until onVideoLoadSuccess.
			Log.i("MySDK_Ads", "Mintegral InterstitialVideoAd onLoadSuccess: "+unitId);
		}

		@Override
		public void onVideoLoadSuccess(String unitId)
		{
			Log.i("MySDK_Ads", "Mintegral InterstitialVideoAd onVideoLoadSuccess: "+unitId);
			
			MintegralInterstitialVideoAd.this.state = State.LOADED;
			this.interstitialAdListener.onPrepared();
		}

		@Override
		public void onVideoLoadFail(String errorMsg)
		{
			Log.i("MySDK_Ads", "Mintegral InterstitialVideoAd onVideoLoadFail: "+errorMsg);
			
			// A load failure makes no listener call; the ad stays NOT_LOADED until show() triggers
			// a new load.
			MintegralInterstitialVideoAd.this.state = State.NOT_LOADED;
		}

		@Override
		public void onAdShow()
		{
			Log.i("MySDK_Ads", "Mintegral InterstitialVideoAd onAdShow");
			
			this.interstitialAdListener.onShown();
		}

		@Override
		public void onAdClose(boolean isCompleteView)
		{
			Log.i("MySDK_Ads", "Mintegral InterstitialVideoAd onAdClose: "+isCompleteView);
			
			// The reload starts before onClosed is forwarded, so a listener that checks getState()
			// inside onClosed sees LOADING.
			MintegralInterstitialVideoAd.this.state = State.LOADING;
			MintegralInterstitialVideoAd.this.interstitialHandler.load();
			this.interstitialAdListener.onClosed();
		}

		@Override
		public void onShowFail(String errorMsg)
		{
			Log.i("MySDK_Ads", "Mintegral InterstitialVideoAd onShowFail: "+errorMsg);
			
			// After a failed show the state is NOT_LOADED, so the next show() reloads instead of
			// retrying the same ad.
			MintegralInterstitialVideoAd.this.state = State.NOT_LOADED;
			this.interstitialAdListener.onError("-1",  errorMsg);
		}

		@Override
		public void onVideoAdClicked(String unitId)
		{
			Log.i("MySDK_Ads", "Mintegral InterstitialVideoAd onVideoAdClicked: "+unitId);
			
			this.interstitialAdListener.onClicked();
		}
	}
}
