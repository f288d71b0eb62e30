/*
 * Wraps a Yumi SDK interstitial behind the InterstitialAd interface, creating it and requesting
 * the first ad on the Activity's UI thread. Every SDK callback goes through
 * launchEventInListeners, which first updates a three-value load state and then passes the event
 * to each registered listener. show() asks the SDK to display only when the state is LOADED.
 * Otherwise it reports a close so the caller is not left waiting, and handling that close requests
 * a new ad. The state and the SDK object are shared by the caller's thread and the UI-thread
 * tasks, and destroy() releases the SDK object and resets the state.
 */
package com.talrator.advertising;

import android.app.Activity;

import com.talrator.common.Log;
import com.yumi.android.sdk.ads.publish.YumiInterstitial;
import com.yumi.android.sdk.ads.publish.enumbean.LayerErrorCode;
import com.yumi.android.sdk.ads.publish.listener.IYumiInterstititalListener;

import java.util.ArrayList;

public class YumiInterstitialAd implements InterstitialAd {

    /**
     * Load progress: only LOADED lets show() reach the SDK or makes setInterstitialAdListener
     * replay onPrepared.
     */
    enum State {
        NOT_LOADED,
        LOADING,
        LOADED
    }

    /**
     * Activity whose UI thread runs the SDK setup and each show request.
     */
    private Activity mAct;
    /**
     * Internal names for the SDK callbacks; exposure-failed has no entry, so that callback changes
     * neither the state nor any listener.
     */
    private enum InterstitialAction {PREPARED, PREPARE_FAILED, EXPOSURE, CLICKED, CLOSED}

    /**
     * Assigned only inside the UI-thread task queued by the constructor; each use outside that
     * task checks it for null first.
     */
    protected YumiInterstitial yumiInterstitial;

    // --------------------(interstitialAd related things)--------------------
    private ArrayList<InterstitialAdListener> listeners = new ArrayList<>();
    /**
     * Stays NOT_LOADED until the UI-thread setup in the constructor runs, unless an early show()
     * sets LOADING; yumiInterstitial is null until then.
     */
    private State state = State.NOT_LOADED;


    /**
     * Returns before the SDK object exists, because creation, listener hookup and the first
     * request are queued on the UI thread. A show() or destroy() called right after may therefore
     * still see yumiInterstitial as null.
     */
    public YumiInterstitialAd(final Activity activity, final String yumiAdId) {
        Log.i("MySDK_Ads", "YumiInterstitialAd: Constructor called! So nice to see You here! <3");
        Log.i("MySDK_Ads", "YumiInterstitialAd: Yumi ad ID is " + yumiAdId);
        mAct = activity;

        mAct.runOnUiThread(new Runnable(){

            @Override
            public void run() {
                Log.i("MySDK_Ads", "YumiInterstitialAd: Going to create Yumi Interstitial.");

                yumiInterstitial = new YumiInterstitial(activity, yumiAdId, true);

                Log.i("MySDK_Ads", "YumiInterstitialAd: Going to set default listener to Yumi Interstitial.");

                // Each callback is routed through launchEventInListeners, so the state changes
                // before any game listener hears of the event.
                yumiInterstitial.setInterstitialEventListener(new IYumiInterstititalListener() {
                    @Override
                    public void onInterstitialPrepared() {
                        Log.i("MySDK_Ads","MySDK IYumiInterstititalListener: Interstitial is Prepared!");
                        launchEventInListeners(InterstitialAction.PREPARED);
                    }

                    @Override
                    public void onInterstitialPreparedFailed(LayerErrorCode layerErrorCode) {
                        Log.i("MySDK_Ads", "MySDK IYumiInterstititalListener: Interstitial Prepared Failed!");
                        Log.i("MySDK_Ads", layerErrorCode.toString());
                        launchEventInListeners(InterstitialAction.PREPARE_FAILED);
                    }

                    @Override
                    public void onInterstitialExposure() {
                        Log.i("MySDK_Ads","MySDK IYumiInterstititalListener: onInterstitialExposure()");
                        launchEventInListeners(InterstitialAction.EXPOSURE);
                    }

                    @Override
                    public void onInterstitialClicked() {
                        Log.i("MySDK_Ads","MySDK IYumiInterstititalListener: onInterstitialClicked()");
                        launchEventInListeners(InterstitialAction.CLICKED);
                    }

                    @Override
                    public void onInterstitialClosed() {
                        Log.i("MySDK_Ads","MySDK IYumiInterstititalListener: onInterstitialClosed()");
                        launchEventInListeners(InterstitialAction.CLOSED);
                    }

                    // Only logged, so the state stays as it was, usually LOADED, and no listener
                    // is told.
                    @Override
                    public void onInterstitialExposureFailed() {
                        Log.i("MySDK_Ads", "MySDK IYumiInterstititalListener: onInterstitialExposureFailed()");
                    }
                });

                Log.i("MySDK_Ads", "YumiInterstitialAd: Requesting Yumi Interstitial from Yumi SDK.");
                // LOADING is set before the request, so the state already shows a pending load
                // when the SDK answers with PREPARED or PREPARE_FAILED.
                state = YumiInterstitialAd.State.LOADING;
                yumiInterstitial.requestYumiInterstitial();

            }
        });


    }




    /**
     * Works in two passes: the first switch updates state and re-requests on CLOSED, and the
     * second calls the matching method on each listener in registration order. Example: a CLOSED
     * event with two listeners sets LOADING, asks the SDK for a new ad, then calls onClosed on
     * both.
     */
    private void launchEventInListeners(InterstitialAction action) {
        // state is tracked even while no listener is registered yet
        switch(action) {
            case PREPARED:
                state = State.LOADED;
                break;
            case PREPARE_FAILED:
                state = State.NOT_LOADED;
                break;
            // A closed ad cannot be shown again, so a fresh one is requested at once; before the
            // UI-thread setup has run, that setup sends the request.
            case CLOSED:
                state = State.LOADING;
                if (yumiInterstitial != null) {
                    yumiInterstitial.requestYumiInterstitial();
                }
                break;
            default:
        }
        // Listeners are only ever appended, so each one registered so far receives the event.
        for (InterstitialAdListener listener : listeners) {
            switch(action) {
                case PREPARED:
                    listener.onPrepared();
                    break;
                case PREPARE_FAILED:
                    // A load failure reaches no listener; only the state falls back to NOT_LOADED,
                    // which lets a later show() request again.
                    break;
                case EXPOSURE:
                    listener.onShown();
                    break;
                case CLICKED:
                    listener.onClicked();
                    break;
                case CLOSED:
                    listener.onClosed();
                    break;
                default:

            }
        }
    }



    /**
     * Only the LOADED path reaches the SDK. It queues the show on the UI thread and leaves the
     * state unchanged until the SDK reports the close.
     */
    @Override
    public void show() {
        Log.d("MySDK_Ads", "YumiInterstitialAd show() called.");
        if (state == State.LOADED){
            mAct.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    if(yumiInterstitial != null){
                        Log.i("MySDK_Ads", "YumiInterstitialAd: Going to tell Yumi SDK to show Interstitial.");
                        yumiInterstitial.showInterstitial(true);
                    }
            }});
        } else {
            // Requests here only from NOT_LOADED, which follows a failed load or destroy(); while
            // LOADING, no request is made on this line.
            if(state == State.NOT_LOADED && yumiInterstitial != null)
            {
                yumiInterstitial.requestYumiInterstitial();
            }

            Log.e("MySDK_Ads", "Yumi ads not ready!");
            // Reporting CLOSED lets the game carry on as if the ad had been dismissed; this also
            // sets LOADING and requests again once yumiInterstitial exists.
            launchEventInListeners(InterstitialAction.CLOSED);
        }

    }


    /**
     * Appends rather than replaces, so registering the same listener twice makes it receive every
     * event twice.
     */
    @Override
    public void setInterstitialAdListener(InterstitialAdListener listener) {
        Log.i("MySDK_Ads", "YumiInterstitialAd: setInterstitialAdListener() called.");
        listeners.add(listener);
        // Replays onPrepared to this listener alone, so a listener added after loading learns
        // the ad is ready.
        if (state == State.LOADED){
            Log.i("MySDK_Ads", "YumiInterstitialAd: Interstitial was prepared before listener from game was added. Going to launch OnPrepared right away.");
            listener.onPrepared();
        }
    }

    /**
     * Does nothing before the UI-thread setup has run; afterwards it hands cleanup to the SDK and
     * marks NOT_LOADED, while the registered listeners stay in place.
     */
    public void destroy() {
        if (yumiInterstitial != null)
        {
            Log.i("MySDK_Ads", "YumiInterstitialAd: destroy() called.");
            yumiInterstitial.onDestory();
            state = State.NOT_LOADED;
        }
    }

}
