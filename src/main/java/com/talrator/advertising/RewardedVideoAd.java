package com.talrator.advertising;

public interface RewardedVideoAd
{
	void show();

	boolean isLoaded();

	void setRewardedVideoAdListener(RewardedVideoAdListener listener);

	/**
	 * The rewards handed to the listener's onComplete when a video is watched to its end.
	 */
	void setRewards(Reward[] rewards);
}
