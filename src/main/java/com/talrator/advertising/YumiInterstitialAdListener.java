package com.talrator.advertising;

import com.talrator.common.Log;
import com.yumi.android.sdk.ads.publish.enumbean.LayerErrorCode;
import com.yumi.android.sdk.ads.publish.listener.IYumiInterstititalListener;

/**
 * This class is receiving events from Yumi interstitial and just bridging them with ones from MySDK.
 */
public class YumiInterstitialAdListener implements IYumiInterstititalListener {

    /**
     * Must not be null; every event calls it without a check.
     */
    protected InterstitialAdListener listener;

    /**
     * Constructor for this listener. The only thing this listener is doing is
     * bridging events (passing the Yumi error code and message on errors) to another
     * listener.
     * @param listener the listener that receives the bridged events
     */
    public YumiInterstitialAdListener(InterstitialAdListener listener){
        Log.i("MySDK_Ads", "YumiInterstitialAdListener: Constructor called! So nice to see You here! <3");
        this.listener = listener;
    }

    @Override
    public void onInterstitialPrepared() {
        Log.i("MySDK_Ads", "YumiInterstitialAdListener: Interstitial is Prepared! So exciting!!!!1 <3");
        listener.onPrepared();
    }

    /**
     * Only a prepare failure reaches onError, carrying the Yumi code and message.
     */
    @Override
    public void onInterstitialPreparedFailed(LayerErrorCode layerErrorCode) {
        Log.i("MySDK_Ads", "YumiInterstitialAdListener: Interstitial Prepared Failed! Oh man. :(");
        listener.onError(layerErrorCode.getCode(), layerErrorCode.getMsg());
    }

    @Override
    public void onInterstitialExposure() {
        Log.i("MySDK_Ads", "YumiInterstitialAdListener: onInterstitialExposure(). Going to call listener.onShown()");
        listener.onShown();
    }

    @Override
    public void onInterstitialClicked() {
        Log.i("MySDK_Ads", "YumiInterstitialAdListener: onInterstitialClicked(). Going to call listener.onClicked()");
        listener.onClicked();
    }

    @Override
    public void onInterstitialClosed() {
        Log.i("MySDK_Ads", "YumiInterstitialAdListener: onInterstitialClosed(). Going to call listener.onClosed()");
        listener.onClosed();
    }

    /**
     * Exposure failure is only logged; the wrapped listener is not told.
     */
    @Override
    public void onInterstitialExposureFailed() {
        Log.i("MySDK_Ads", "YumiInterstitialAdListener: onInterstitialExposureFailed(). Going to call listener.onInterstitialExposureFailed()");

    }
}
