/*
 * Callbacks for a rewarded video: started, watched through with rewards, or cancelled.
 */
package com.talrator.advertising;

public interface RewardedVideoAdListener
{
	void onStarted();

	void onComplete(Reward[] rewards);

	void onCancel();
}
