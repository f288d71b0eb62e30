/*
 * Wraps the Mintegral interactive ad handler in a three-state model (NOT_LOADED, LOADING, LOADED)
 * behind StatefulInterstitialAd. The constructor starts loading at once. The inner listener
 * wrapper receives the SDK callbacks, moves the outer state and forwards events to the
 * InterstitialAdListener set last. show() displays the ad only after a load success, and each
 * close starts the next load so an ad is ready for the following show. A load failure leaves the
 * state NOT_LOADED, and nothing reloads until show() is called again.
 */
package com.talrator.advertising;

import android.app.Activity;

import com.mintegral.msdk.interactiveads.out.InteractiveAdsListener;
import com.mintegral.msdk.interactiveads.out.MTGInteractiveHandler;
import com.talrator.common.Log;

import java.util.HashMap;
import java.util.Map;

public class MintegralInteractiveAd implements StatefulInterstitialAd
{
	private final MTGInteractiveHandler interstitialHandler;
	private final InterstitialListenerWrapper listener;
	private State state = State.NOT_LOADED;
	
	public MintegralInteractiveAd(Activity activity, String unitId)
	{
		// The handler takes its unit id through a property map under the key "unit_id" rather than
		// as a plain argument.
		Map<String, Object> properties = new HashMap<String, Object>();
		properties.put("unit_id", unitId);
		this.interstitialHandler = new MTGInteractiveHandler(activity, properties);
		this.listener = new InterstitialListenerWrapper();
		this.interstitialHandler.setInteractiveAdsListener(this.listener);
		// The state is set before load() so that a load callback, even one that fires at once,
		// sets the final state and is not overwritten by LOADING.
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
			this.listener.onInteractiveClosed();
			this.state = State.LOADING;
			this.interstitialHandler.load();
		}
	}

	@Override
	public void setInterstitialAdListener(InterstitialAdListener listener)
	{
		this.listener.setInterstitialAdListener(listener);
		// Replays onPrepared when the ad finished loading before this listener was attached,
		// because that earlier callback went to the no-op default.
		if(this.state == State.LOADED)
		{
			listener.onPrepared();
		}
	}

	private class InterstitialListenerWrapper implements InteractiveAdsListener
	{
		/**
		 * The no-op default lets SDK callbacks that arrive before setInterstitialAdListener run
		 * without null checks.
		 */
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
		public void onInteractivelLoadSuccess(int index)
		{
			Log.i("MySDK_Ads", "Mintegral Interactive onInteractiveLoadSuccess: "+index);
			// Only this callback marks the ad LOADED; the material-load callback below only logs.
			MintegralInteractiveAd.this.state = State.LOADED;
			this.interstitialAdListener.onPrepared();
		}

		@Override
		public void onInterActiveMaterialLoadSuccess()
		{
			Log.i("MySDK_Ads", "Mintegral Interactive onInteractiveLoadSuccess");
			
		}

		@Override
		public void onInteractiveLoadFail(String message)
		{
			Log.i("MySDK_Ads", "Mintegral Interactive onInteracitveLoadFail: "+message);
			// A load failure is not forwarded to the listener; onError is reached only through a
			// show failure.
			MintegralInteractiveAd.this.state = State.NOT_LOADED;
		}

		@Override
		public void onInteractiveShowSuccess()
		{
			Log.i("MySDK_Ads", "Mintegral Interactive onInteractiveShowSuccess");
			this.interstitialAdListener.onShown();
		}

		@Override
		public void onInteractiveShowFail(String message)
		{
			Log.i("MySDK_Ads", "Mintegral Interactive onInteractiveShowFail: "+message);
			// NOT_LOADED after a failed show makes the next show() start a fresh load instead of
			// showing this ad again.
			MintegralInteractiveAd.this.state = State.NOT_LOADED;
			this.interstitialAdListener.onError("-1",  message);
		}

		@Override
		public void onInteractiveClosed()
		{
			Log.i("MySDK_Ads", "Mintegral Interactive onInteractiveClosed");
			this.interstitialAdListener.onClosed();
			// The listener hears onClosed first, and then the next ad starts loading, so
			// getState() reads LOADED again only after a later load success.
			MintegralInteractiveAd.this.state = State.LOADING;
			MintegralInteractiveAd.this.interstitialHandler.load();
		}

		@Override
		public void onInteractiveAdClick()
		{
			Log.i("MySDK_Ads", "Mintegral Interactive onInteractiveAdClick");
			this.interstitialAdListener.onClicked();
		}

		@Override
		public void onInteractivePlayingComplete(boolean isComplete)
		{
			Log.i("MySDK_Ads", "Mintegral Interactive onInteractivePlayingComplete, isComplete: "+isComplete);
			
		}
	}
}
