/*
 * Drives BillingWrapperWeChat through whole payments under Robolectric: a PaymentServer answers
 * the wrapper's MQTT init messages and HTTP result checks, and a WeChatApp installed as the static
 * WX_API answers each pay request through WXPayEntryActivity with a chosen error code. startHost
 * runs before each test so the wrapper is initialised against that pair, and stopHost undoes the
 * shared static state. Results reach the test through Payer, whose list the helpers poll; the
 * tests check result codes, descriptions, ignored messages, timeouts, broker failure and the entry
 * activity's forwarding.
 */
package com.talrator.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.talrator.Host;
import com.talrator.common.Settings;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zaldelix.ctrm.free.NonCMCC.wxapi.WXPayEntryActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.PaymentServer;
import standin.WeChatApp;

@RunWith(RobolectricTestRunner.class)
public class BillingTest
{
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final BillingWrapperWeChat wrapper = new BillingWrapperWeChat();
	private final Payer payer = new Payer();
	private PaymentServer server;
	private WeChatApp weChat;

	@Before
	public void startHost() throws Exception
	{
		server = new PaymentServer(activity);
		weChat = new WeChatApp(activity, server);
		// Set before init, so the wrapper picks up this WeChatApp; the test without WeChat relies
		// on the same order.
		BillingWrapperWeChat.WX_API = weChat;
		wrapper.init(activity);
	}

	@After
	public void stopHost() throws Exception
	{
		// Stopping the server frees its HTTP port and broker connection for the next test, and
		// clearing the static WX_API keeps this test's WeChatApp out of later ones.
		server.stop();
		BillingWrapperWeChat.WX_API = null;
	}

	private BillingResult pay(BillingWrapperWeChat wrapper, String orderId) throws InterruptedException
	{
		// Counting first makes the helper return only this call's result, e.g. the second pay in
		// the first test starts with before = 1, waits for size 2 and returns index 1.
		int before = payer.results.size();
		wrapper.pay(new PayInfo(activity, 1, orderId), payer);
		Host.runUntil(() -> payer.results.size() > before);
		return payer.results.get(before);
	}

	/**
	 * Waits up to 5 s without the host's part: nothing runs on the main looper meanwhile.
	 */
	private static void awaitWithoutHost(BooleanSupplier done) throws InterruptedException
	{
		// Gives up silently after 5000 ms; the assertions that follow then fail on the missing
		// state.
		for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean() && System.currentTimeMillis() < end; )
		{
			Thread.sleep(10);
		}
	}

	@Test
	public void paidPaymentSucceedsOnceAndChecksAsPaid() throws Exception
	{
		weChat.setAnswer(BaseResp.ErrCode.ERR_OK);
		BillingResult paid = pay(wrapper, "order-paid");
		assertEquals(Arrays.asList(1, "order-paid", 1), Arrays.asList(paid.getResultCode(), paid.getOrderId(), paid.getBillingIndex()));
		// PaymentServer answers an init for an already paid receipt with return_code 1, which the
		// wrapper must report as code 2.
		BillingResult again = pay(wrapper, "order-paid");
		assertEquals(Arrays.asList(2, "Something failed on server side."), Arrays.asList(again.getResultCode(), again.getDesc()));

		// With react false a paid order is still reported, because the HTTP check finds the
		// receipt among the paid ones; the size check proves exactly one more result.
		wrapper.checkUncompletedPayment(paid.getPayInfo(), payer, false);
		Host.runUntil(() -> payer.results.size() > 2);
		assertEquals(1, payer.results.get(2).getResultCode());
		assertEquals(3, payer.results.size());
	}

	@Test
	public void weChatCancelGivesThreeAndOtherErrorsTwo() throws Exception
	{
		// WeChatApp answers ERR_USER_CANCEL until setAnswer changes it, so this first pay is a
		// cancel.
		assertEquals(3, pay(wrapper, "order-cancel").getResultCode());
		weChat.setAnswer(BaseResp.ErrCode.ERR_COMM);
		assertEquals(2, pay(wrapper, "order-error").getResultCode());
	}

	@Test
	public void serverResultOtherThanSuccessFailsAndOtherOrdersAreIgnored() throws Exception
	{
		wrapper.pay(new PayInfo(activity, 0, "order-refused"), payer);
		IapStatus order = wrapper.currentIaps.get("order-refused");
		// A non-null payment status shows the init answer arrived, so the messages below reach an
		// order already waiting for its result.
		awaitWithoutHost(() -> order.getPaymentStatus() != null);
		MqttClient serverSide = new MqttClient(Settings.Instance.getMqttServerUri(), MqttClient.generateClientId(), new MemoryPersistence());
		serverSide.connect();
		// A message for another receipt must be dropped; the size check below proves it caused no
		// result.
		serverSide.publish(wrapper.mqttPersonalTopic, "{\"message_type\":\"init\",\"receipt\":\"other\",\"return_code\":1}".getBytes(), 1, false);
		serverSide.publish(wrapper.mqttPersonalTopic, "{\"message_type\":\"result\",\"receipt\":\"order-refused\",\"return_code\":0,\"tx_status\":\"FAIL\"}".getBytes(), 1, false);
		serverSide.disconnect();
		awaitWithoutHost(() -> !payer.results.isEmpty());
		assertEquals(1, payer.results.size());
		assertEquals("Nordvik server did not confirm payment. Payment status is FAIL", payer.results.get(0).getDesc());
	}

	@Test
	public void checksRefuseTooLowApiLevelAndMissingWeChatWithLocalisedTexts() throws Exception
	{
		// The wrapper must refuse this API level and report the localised text under that key.
		weChat.setSupportApi(570425344);
		assertEquals(Settings.Instance.getLocalisedTexts().get("payment_error_wechat_wx_api_level_too_low"), pay(wrapper, "order-old-wechat").getDesc());

		BillingWrapperWeChat.WX_API = null;
		BillingWrapperWeChat withoutWeChat = new BillingWrapperWeChat();
		withoutWeChat.init(activity);
		BillingResult result = pay(withoutWeChat, "order-no-wechat");
		assertEquals(Arrays.asList(2, Settings.Instance.getLocalisedTexts().get("payment_error_wechat_no_wx_app")), Arrays.asList(result.getResultCode(), result.getDesc()));
	}

	@Test
	public void unreachableBrokerFailsThePayment() throws Exception
	{
		Settings settings = Settings.Instance;
		// A copy through a Gson tree changes only the broker URI, pointing it at a loopback port
		// where the test expects no broker.
		JsonObject offline = new Gson().toJsonTree(settings).getAsJsonObject();
		offline.addProperty("mqttServerUri", "tcp://127.0.0.1:1");
		Settings.Instance = new Gson().fromJson(offline, Settings.class);
		try
		{
			assertEquals("Failed to connect to MQTT server", pay(wrapper, "order-offline").getDesc());
		}
		finally
		{
			// Restored in finally because Settings.Instance is shared by every later test.
			Settings.Instance = settings;
		}
	}

	@Test
	public void paymentTimesOutWhileInitializing() throws Exception
	{
		// Nobody subscribes to this topic, so the init message is never answered.
		wrapper.mqttPublishTopic = "payments/nobody-listens";
		wrapper.pay(new PayInfo(activity, 0, "order-unanswered"), payer);
		// Each round sleeps 20 ms of real time for the MQTT threads, then moves the main looper's
		// clock on a second, so a timeout posted there fires within at most 100 rounds.
		for (int second = 0; second < 100 && payer.results.isEmpty(); second++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		assertEquals("Timed out while Initializing", payer.results.get(0).getDesc());
	}

	@Test
	public void uncompletedCheckOfUnpaidOrderFailsOnlyWhenReactingNow() throws Exception
	{
		PayInfo unpaid = new PayInfo(activity, 0, "order-never-paid");
		// A null PayInfo, a null callback and react false on an unpaid order must all stay silent;
		// only the last call may produce the single NOTPAY failure.
		wrapper.checkUncompletedPayment(null, payer, true);
		wrapper.checkUncompletedPayment(unpaid, null, true);
		wrapper.checkUncompletedPayment(unpaid, payer, false);
		wrapper.checkUncompletedPayment(unpaid, payer, true);
		Host.runUntil(() -> !payer.results.isEmpty());
		assertEquals(1, payer.results.size());
		assertEquals("Payment server did not confirm payment. Payment status is NOTPAY", payer.results.get(0).getDesc());
	}

	@Test
	public void entryActivityPassesPayAnswersOnAndOthersAsMinusThreeToAll()
	{
		List<String> received = new ArrayList<String>();
		IWeChatListener listener = (errCode, orderID) -> received.add(errCode + " " + orderID);
		WeChatCommunicator.addListener(listener);
		Bundle answer = new Bundle();
		// A non-pay answer: handleIntent rebuilds it as SendAuth.Resp, and the listener must get
		// it as "-3 all".
		new SendAuth.Resp().toBundle(answer);
		ActivityController<WXPayEntryActivity> entry = Robolectric.buildActivity(WXPayEntryActivity.class, new Intent().putExtras(answer)).setup();
		PayResp payResp = new PayResp();
		payResp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
		payResp.extData = "order-7";
		payResp.toBundle(answer = new Bundle());
		entry.newIntent(new Intent().putExtras(answer));
		// Removed before asserting so the static listener registry does not keep it for other
		// tests.
		WeChatCommunicator.removeListener(listener);
		assertEquals(Arrays.asList("-3 all", "-2 order-7"), received);

		BillingWrapperWeChat.WX_API = null;
		// Launching the entry activity with WX_API null must create one.
		Robolectric.buildActivity(WXPayEntryActivity.class, new Intent()).setup();
		assertNotNull(BillingWrapperWeChat.WX_API);
	}
}
