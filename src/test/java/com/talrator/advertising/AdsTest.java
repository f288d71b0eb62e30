/*
 * Tests the ad wrappers under Robolectric by recording each listener callback as a string in a
 * Recorder and comparing the lists. The Mintegral tests run once for each of the two wrappers
 * through shared constructor references. They cover the move from LOADING to LOADED and the reload
 * after close, an early show, an empty unit ID and a finishing activity. The Yumi tests cover
 * several listeners on one interstitial, destroy, creation on a worker thread, completion versus
 * cancel for rewarded video, and the bridge listeners attached directly to Yumi SDK objects.
 */
package com.talrator.advertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.yumi.android.sdk.ads.publish.YumiInterstitial;
import com.yumi.android.sdk.ads.publish.YumiMedia;

import java.util.Arrays;
import java.util.List;
import java.util.function.BiFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest
{
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final Reward[] rewards = {new Reward("gems", 10), new Reward("coins", 500)};
	/**
	 * Constructor references let one loop body test both Mintegral wrappers with the same
	 * expectations.
	 */
	private final List<BiFunction<Activity, String, StatefulInterstitialAd>> mintegralAds = Arrays.asList(MintegralInteractiveAd::new, MintegralInterstitialVideoAd::new);

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Recorder listenTo(InterstitialAd ad)
	{
		Recorder recorder = new Recorder();
		ad.setInterstitialAdListener(recorder);
		return recorder;
	}

	@Test
	public void mintegralAdLoadsShowsAndLoadsAgainAfterClose()
	{
		for (BiFunction<Activity, String, StatefulInterstitialAd> make : mintegralAds)
		{
			StatefulInterstitialAd ad = make.apply(activity, "unit-1");
			Recorder recorder = listenTo(ad);
			// Loading starts in the constructor and stays LOADING until the main looper runs.
			assertEquals(StatefulInterstitialAd.State.LOADING, ad.getState());
			idle();
			assertEquals(StatefulInterstitialAd.State.LOADED, ad.getState());
			ad.show();
			idle();
			// After close the ad loads again by itself, which gives the second prepared and the
			// final LOADED state.
			assertEquals(Arrays.asList("prepared", "shown", "closed", "prepared"), recorder.events);
			assertEquals(StatefulInterstitialAd.State.LOADED, ad.getState());
		}
	}

	@Test
	public void mintegralAdReplaysPreparedReportsEarlyShowAsClosedAndFailures()
	{
		for (BiFunction<Activity, String, StatefulInterstitialAd> make : mintegralAds)
		{
			StatefulInterstitialAd early = make.apply(activity, "unit-1");
			Recorder earlyRecorder = listenTo(early);
			early.show();
			// A show before the load finishes reports closed at once and does not stop the load.
			assertEquals(Arrays.asList("closed"), earlyRecorder.events);
			assertEquals(StatefulInterstitialAd.State.LOADING, early.getState());
			idle();
			assertEquals(StatefulInterstitialAd.State.LOADED, early.getState());
			Recorder late = listenTo(early);
			// A listener set after loading still gets prepared, replayed from the stored state.
			assertEquals(Arrays.asList("prepared"), late.events);

			// An empty unit ID makes the load fail; the ad returns to NOT_LOADED without any
			// callback, not even an error.
			StatefulInterstitialAd failing = make.apply(activity, "");
			Recorder failingRecorder = listenTo(failing);
			idle();
			assertEquals(StatefulInterstitialAd.State.NOT_LOADED, failing.getState());
			assertTrue(failingRecorder.events.isEmpty());

			Activity finishing = Robolectric.buildActivity(Activity.class).setup().get();
			StatefulInterstitialAd notShown = make.apply(finishing, "unit-1");
			Recorder notShownRecorder = listenTo(notShown);
			idle();
			// Finishing the activity after loading makes show fail with code -1 and drops the
			// state to NOT_LOADED.
			finishing.finish();
			notShown.show();
			idle();
			assertEquals(Arrays.asList("prepared", "error -1 activity is finishing"), notShownRecorder.events);
			assertEquals(StatefulInterstitialAd.State.NOT_LOADED, notShown.getState());
		}
	}

	@Test
	public void yumiInterstitialTellsEveryListenerAndRequestsAgain() throws InterruptedException
	{
		YumiInterstitialAd ad = new YumiInterstitialAd(activity, "slot-1");
		Recorder first = listenTo(ad);
		ad.show();
		assertEquals(Arrays.asList("closed"), first.events);
		idle();
		Recorder second = listenTo(ad);
		assertEquals(Arrays.asList("prepared"), second.events);
		ad.show();
		idle();
		// The replay of prepared for second also reaches first, which gives first its second
		// prepared; after that each listener gets shown, closed and the next prepared.
		assertEquals(Arrays.asList("closed", "prepared", "prepared", "shown", "closed", "prepared"), first.events);
		assertEquals(Arrays.asList("prepared", "shown", "closed", "prepared"), second.events);

		YumiInterstitialAd destroyed = new YumiInterstitialAd(activity, "slot-1");
		Recorder destroyedRecorder = listenTo(destroyed);
		// Destroyed before its load runs, so it never loads and a later show only reports closed.
		destroyed.destroy();
		idle();
		destroyed.show();
		assertEquals(Arrays.asList("closed"), destroyedRecorder.events);

		Recorder workerRecorder = new Recorder();
		// A plain thread has no Looper; any exception is recorded by the handler below and would
		// break the expected list.
		Thread worker = new Thread(() -> {
			YumiInterstitialAd early = new YumiInterstitialAd(activity, "slot-1");
			early.setInterstitialAdListener(workerRecorder);
			early.show();
		});
		worker.setUncaughtExceptionHandler((thread, error) -> workerRecorder.events.add(error.toString()));
		worker.start();
		worker.join();
		idle();
		// closed came on the worker thread, and prepared arrives only after the main looper runs.
		assertEquals(Arrays.asList("closed", "prepared"), workerRecorder.events);
	}

	@Test
	public void yumiRewardedVideoCompletesOrCancelsAfterClose() throws InterruptedException
	{
		YumiRewardedVideo video = new YumiRewardedVideo(activity, "slot-2");
		Recorder recorder = new Recorder();
		video.setRewardedVideoAdListener(recorder);
		video.setRewards(rewards);
		// isLoaded stays false until the main looper delivers the load.
		assertFalse(video.isLoaded());
		idle();
		assertTrue(video.isLoaded());
		video.show();
		idle();
		// Completion needs real time to pass, not only idle, so the test sleeps.
		Thread.sleep(1300);
		// Rewards reach onComplete in the order they were set, each shown as amount then name.
		assertEquals(Arrays.asList("started", "complete [10 gems, 500 coins]"), recorder.events);

		video.show();
		idle();
		Thread.sleep(1300);
		// Only the third event is checked, so any events after cancel do not matter.
		assertEquals("cancel", recorder.events.get(2));

		YumiRewardedVideo destroyed = new YumiRewardedVideo(activity, "slot-2");
		destroyed.destroy();
		idle();
		// Calling destroy before idle keeps the queued load from marking the video loaded.
		assertFalse(destroyed.isLoaded());
	}

	@Test
	public void bridgeListenersPassYumiEventsOn() throws InterruptedException
	{
		Recorder interstitialRecorder = new Recorder();
		// The empty slot comes first, so its error precedes the valid slot's prepared, shown and
		// closed on the same Recorder.
		for (String slot : new String[] {"", "slot-1"})
		{
			YumiInterstitial interstitial = new YumiInterstitial(activity, slot, true);
			interstitial.setInterstitialEventListener(new YumiInterstitialAdListener(interstitialRecorder));
			interstitial.requestYumiInterstitial();
			interstitial.showInterstitial(true);
			idle();
		}
		// No prepared follows closed: the bridge listener does not request again, unlike
		// YumiInterstitialAd.
		assertEquals(Arrays.asList("error 20001 invalid slot id", "prepared", "shown", "closed"), interstitialRecorder.events);

		Recorder videoRecorder = new Recorder();
		YumiRewardedVideoListener listener = new YumiRewardedVideoListener(videoRecorder);
		listener.setRewards(rewards);
		YumiMedia media = new YumiMedia(activity, "slot-2");
		media.setMediaEventListner(listener);
		// Requested only once; the second showMedia ends in cancel rather than a second complete.
		media.requestYumiMedia();
		for (int show = 0; show < 2; show++)
		{
			media.showMedia();
			idle();
			Thread.sleep(1300);
		}
		assertEquals(Arrays.asList("started", "complete [10 gems, 500 coins]", "cancel"), videoRecorder.events);
	}
}
