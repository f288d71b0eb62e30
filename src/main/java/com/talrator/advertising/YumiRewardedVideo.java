/*
 * Wraps a Yumi SDK rewarded video behind the RewardedVideoAd interface. The constructor queues
 * creation of the media object, its callbacks and the first load request on the Activity's UI
 * thread, so media stays null until that task runs. Callbacks go to one game listener: exposure
 * becomes onStarted, the reward becomes onComplete with the array from setRewards, and a close
 * without a reward becomes onCancel after a one-second delay. The incentived flag carries the
 * reward result from the reward callback to the close handler.
 */
package com.talrator.advertising;

import android.app.Activity;

import com.talrator.common.Log;
import com.yumi.android.sdk.ads.publish.YumiMedia;
import com.yumi.android.sdk.ads.publish.listener.IYumiMediaListener;

public class YumiRewardedVideo implements RewardedVideoAd {

    private Activity mAct;
    protected YumiMedia media;
    /**
     * Set by the reward callback, then read and cleared by the delayed close thread, linking one
     * video's reward to its close.
     */
    private boolean incentived = false;
    /**
     * May be null or replaced at any time; each callback reads it at the moment the event fires.
     */
    protected RewardedVideoAdListener listener;
    /**
     * Passed unchanged to onComplete, and null there if setRewards was never called.
     */
    protected Reward[] rewards;

    public YumiRewardedVideo(final Activity activity, final String yumiAdId) {
        mAct = activity;

        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                media = new YumiMedia(activity, yumiAdId);
                Log.i("MySDK_Ads", "create YumiMedia object and going to set media listener");

                // These callbacks read listener and rewards when they fire, so values set after
                // construction still take effect.
                media.setMediaEventListner(new IYumiMediaListener() {
                    @Override
                    public void onMediaExposure() {
                        Log.d("MySDK_Ads", "YumiRewardedVideo onMediaExposure.");
                        if (listener != null) {
                            listener.onStarted();
                        }
                    }

                    @Override
                    public void onMediaClicked() {
                        Log.d("MySDK_Ads", "YumiRewardedVideo onMediaClicked.");
                    }

                    @Override
                    public void onMediaClosed() {
                        Log.d("MySDK_Ads", "YumiRewardedVideo onMediaClosed.");
                        // The close is handled on a new thread, so onCancel arrives on that thread
                        // after the sleep.
                        new Thread(new Runnable(){
                            @Override
                            public void run() {
                                // wait a bit so a late onMediaIncentived can arrive before reporting a cancel
                                try {Thread.sleep(1000); } catch(InterruptedException e) {}
                                // Example: a reward that arrives within the one-second wait sets
                                // incentived, so no onCancel is sent. The flag is cleared either
                                // way for the next video.
                                if (!incentived && listener != null) {
                                    listener.onCancel();
                                }
                                incentived = false;
                            }}).start();

                    }

                    @Override
                    public void onMediaIncentived() {
                        Log.d("MySDK_Ads", "YumiRewardedVideo onMediaIncentived.");
                        incentived = true;
                        if (listener != null) {
                            listener.onComplete(rewards);
                        }
                    }
                });
                // The only load request in this class; nothing here requests another video after a
                // close.
                media.requestYumiMedia();
                Log.i("MySDK_Ads", "start to request for Yumi video ads");
            }
        });
    }

    /**
     * Only logs and returns if the UI-thread setup has not run yet. Otherwise it queues showMedia
     * without checking isLoaded() first.
     */
    @Override
    public void show() {
        if (media == null) {
            Log.e("MySDK_Ads", "YumiRewardedVideo show() called but media is null!!!");
            return;
        }
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                media.showMedia();
                Log.d("MySDK_Ads", "YumiRewardedVideo show() called.");
            }
        });
    }

    @Override
    public boolean isLoaded() {
        if (media == null) {
            Log.e("MySDK_Ads", "YumiRewardedVideo isLoaded() called but media is null!!!");
            return false;
        }
        boolean mediaPrepared = media.isMediaPrepared();
        Log.i("MySDK_Ads", "YumiRewardedVideo isLoaded: " + mediaPrepared);
        return mediaPrepared;
    }

    @Override
    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {

        Log.d("MySDK_Ads", "YumiRewardedVideo setRewardedVideoAdListener() called.");
        // The listener is stored before the null check, so registering it before setup still
        // works; the check only logs.
        this.listener = listener;
        if (media == null) {
            Log.e("MySDK_Ads", "YumiRewardedVideo setRewardedVideoAdListener() called but media is null!!!");
            return;
        }

    }

    @Override
    public void setRewards(Reward[] rewards) {

        Log.d("MySDK_Ads", "YumiRewardedVideo setRewards() called.");
        this.rewards = rewards;
    }

    /**
     * Does nothing before setup; listener and rewards stay set.
     */
    public void destroy() {
        if (media != null) {
            media.onDestory();
        }
    }
}
