/*
 * Passes Yumi media callbacks to one game listener, turning exposure into onStarted, a reward into
 * onComplete and a close without a reward into onCancel after a one-second delay.
 */
package com.talrator.advertising;

import com.talrator.common.Log;
import com.yumi.android.sdk.ads.publish.listener.IYumiMediaListener;

public class YumiRewardedVideoListener implements IYumiMediaListener {
    /**
     * Set on reward, then read and cleared by the delayed close thread.
     */
    private boolean incentived = false;
    private RewardedVideoAdListener listener;
    private Reward rewards[];

    public YumiRewardedVideoListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /**
     * onComplete passes whatever array is set at that moment, or null if none was set.
     */
    public void setRewards(Reward rewards[]) {
        this.rewards = rewards;
    }

    @Override
    public void onMediaExposure() {
        Log.d("MySDK_Ads", "YumiRewardedVideoListener onMediaExposure.");
        // The listener from the constructor is used without a null check, so it must not be null.
        listener.onStarted();
    }

    @Override
    public void onMediaClicked() {
        Log.d("MySDK_Ads", "YumiRewardedVideoListener onMediaClicked.");
    }

    @Override
    public void onMediaClosed() {
        Log.d("MySDK_Ads", "YumiRewardedVideoListener onMediaClosed.");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // wait a bit so a late onMediaIncentived can arrive before reporting a cancel
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                // onCancel fires only if no reward came before the one-second wait ended.
                if (!incentived) {
                    listener.onCancel();
                }
                incentived = false;
            }
        }).start();

    }

    @Override
    public void onMediaIncentived() {
        incentived = true;
        Log.i("MySDK_Ads", "YumiRewardedVideoListener onMediaIncentived.");
        listener.onComplete(rewards);
    }
}
