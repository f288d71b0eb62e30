/*
 * Uses the SDK the way a game would, under Robolectric, and prints what happens instead of
 * asserting it. It shows three interstitials, watches a rewarded video, and attaches the bridge
 * listeners directly to Yumi SDK objects. It then makes two WeChat payments against PaymentServer,
 * checks an order that was never paid and a null order, and finally tries to pay with no WeChat
 * API set. Ad events appear only after idle() runs the main looper. Payments finish
 * asynchronously, so Host.runUntil polls until the Payer has a new result.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.talrator.Host;
import com.talrator.advertising.InterstitialAd;
import com.talrator.advertising.MintegralInteractiveAd;
import com.talrator.advertising.MintegralInterstitialVideoAd;
import com.talrator.advertising.Recorder;
import com.talrator.advertising.Reward;
import com.talrator.advertising.YumiInterstitialAd;
import com.talrator.advertising.YumiInterstitialAdListener;
import com.talrator.advertising.YumiRewardedVideo;
import com.talrator.advertising.YumiRewardedVideoListener;
import com.talrator.billing.BillingResult;
import com.talrator.billing.BillingWrapperWeChat;
import com.talrator.billing.PayInfo;
import com.talrator.billing.Payer;
import com.talrator.common.Settings;
import com.yumi.android.sdk.ads.publish.YumiInterstitial;
import com.yumi.android.sdk.ads.publish.YumiMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.PaymentServer;
import standin.WeChatApp;

/**
 * What a game does with the SDK, run under Robolectric; the host's part (the main looper, starting
 * the activity that WeChat answers to) is done by com.talrator.Host. Run: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example
{
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * Runs each task that is due on Robolectric's main looper; the ad callbacks here wait there
	 * until this is called.
	 */
	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void showAd(String name, InterstitialAd ad)
	{
		Recorder recorder = new Recorder();
		ad.setInterstitialAdListener(recorder);
		// Shown before the load finishes, so the ad reports closed at once and keeps loading.
		ad.show();
		System.out.println(name + ": show() before loading gave " + recorder.events + " and loads again");
		// Lets the load finish so that the second show has a loaded ad.
		idle();
		ad.show();
		idle();
		System.out.println(name + ": events " + recorder.events);
	}

	private static void print(String what, Payer payer)
	{
		// Prints only the latest result; results must not be empty, or get(-1) throws.
		BillingResult result = payer.results.get(payer.results.size() - 1);
		System.out.println(what + ": order " + result.getOrderId() + " result " + result.getResultCode() + " " + result.getDesc());
	}

	@Test
	public void run() throws Exception
	{
		showAd("MintegralInteractiveAd", new MintegralInteractiveAd(activity, "mtg-interactive-1"));
		showAd("MintegralInterstitialVideoAd", new MintegralInterstitialVideoAd(activity, "mtg-video-1"));
		showAd("YumiInterstitialAd", new YumiInterstitialAd(activity, "yumi-interstitial-1"));

		Reward[] rewards = {new Reward("gems", 10), new Reward("coins", 500)};
		YumiRewardedVideo video = new YumiRewardedVideo(activity, "yumi-video-1");
		Recorder videoRecorder = new Recorder();
		video.setRewardedVideoAdListener(videoRecorder);
		// Set before show; onComplete hands back this array, printed as 10 gems, 500 coins by
		// Reward.toString.
		video.setRewards(rewards);
		idle();
		System.out.println("YumiRewardedVideo: loaded " + video.isLoaded());
		video.show();
		idle();
		// Completion needs real time to pass, not only idle, so the test sleeps before reading the
		// events.
		Thread.sleep(1200);
		System.out.println("YumiRewardedVideo: events " + videoRecorder.events);
		video.destroy();

		Recorder bridged = new Recorder();
		YumiInterstitial interstitial = new YumiInterstitial(activity, "yumi-interstitial-2", true);
		interstitial.setInterstitialEventListener(new YumiInterstitialAdListener(bridged));
		interstitial.requestYumiInterstitial();
		interstitial.showInterstitial(true);
		YumiMedia media = new YumiMedia(activity, "yumi-video-2");
		YumiRewardedVideoListener mediaListener = new YumiRewardedVideoListener(bridged);
		mediaListener.setRewards(rewards);
		media.setMediaEventListner(mediaListener);
		media.requestYumiMedia();
		media.showMedia();
		idle();
		Thread.sleep(1200);
		System.out.println("Bridge listeners on Yumi SDK objects: events " + bridged.events);

		PaymentServer server = new PaymentServer(activity);
		// WX_API is static, so it stays set for every wrapper built afterwards until it is cleared
		// near the end.
		BillingWrapperWeChat.WX_API = new WeChatApp(activity, server);
		BillingWrapperWeChat billing = new BillingWrapperWeChat();
		billing.init(activity);
		Payer payer = new Payer();
		for (int billingIndex = 0; billingIndex < 2; billingIndex++)
		{
			// System.nanoTime keeps order IDs distinct, since currentIaps keys each status by
			// order ID.
			billing.pay(new PayInfo(activity, billingIndex, "order-" + System.nanoTime()), payer);
			// A final copy of the expected count, because the lambda can capture only effectively
			// final locals.
			int paid = billingIndex + 1;
			Host.runUntil(() -> payer.results.size() == paid);
			print("WeChat pay for " + Settings.Instance.getBillingPoints().get(billingIndex).getName(), payer);
		}

		Payer uncompleted = new Payer();
		// reactNow is true, so a failed check is also handed to the callback, which lets runUntil
		// wait for it.
		billing.checkUncompletedPayment(new PayInfo(activity, 0, "order-never-paid"), uncompleted, true);
		Host.runUntil(() -> !uncompleted.results.isEmpty());
		print("Uncompleted payment check", uncompleted);
		// Sends Robolectric's captured log to stdout so that what the null order logs is visible;
		// no result is awaited for it.
		ShadowLog.stream = System.out;
		billing.checkUncompletedPayment(null, uncompleted, true);
		ShadowLog.stream = null;
		server.stop();

		BillingWrapperWeChat.WX_API = null;
		BillingWrapperWeChat withoutWeChatApp = new BillingWrapperWeChat();
		withoutWeChatApp.init(activity);
		Payer refused = new Payer();
		// No runUntil here: the result must arrive before pay returns, or print would find no
		// results.
		withoutWeChatApp.pay(new PayInfo(activity, 0, "order-" + System.nanoTime()), refused);
		print("WeChat pay with the real SDK and no WeChat app", refused);
	}
}
