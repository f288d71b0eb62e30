package com.talrator.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.talrator.common.ExceptionHandler;
import com.talrator.common.Log;
import com.talrator.common.MyMqttConnector;
import com.talrator.common.MyMqttConnector.MqttPaymentStatus;
import com.talrator.common.Settings;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * A payment run over MQTT: each pay() connects, and the subclass's listeners drive the payment
 * from there. It succeeds once both the payment server and the vendor's SDK have confirmed it.
 */
public abstract class AbstractMqttBillingWrapper implements IBillingWrapper
{
	protected MyMqttConnector connector;
	/**
	 * Each order's payment status, by order ID.
	 */
	protected final Map<String, IapStatus> currentIaps = new ConcurrentHashMap<String, IapStatus>();
	/**
	 * Where the server sends its answers to this wrapper's payments.
	 */
	protected String mqttPersonalTopic;
	/**
	 * Where the payment server takes init messages.
	 */
	protected String mqttPublishTopic;

	@Override
	public void init(Activity activity)
	{
		if (Settings.Instance == null)
		{
			try
			{
				Settings.load(activity);
			}
			catch (IOException e)
			{
				ExceptionHandler.HandleException(AbstractMqttBillingWrapper.class.getName(), "init", e, true);
				return;
			}
		}
		mqttPublishTopic = Settings.Instance.getMqttPublishTopic();
		mqttPersonalTopic = Settings.Instance.getMqttPersonalTopicPrefix() + UUID.randomUUID();
		initBilling(activity);
	}

	@Override
	public void pay(PayInfo payInfo, AbstractChinaBillingPayCallback payCallback)
	{
		String error = checkIfOkToContinuePaymentPaymentSpecificRequirements();
		if (error != null)
		{
			Log.e("MySDK_Billing", getBillerName() + " payment can't start: " + error);
			payCallback.launchResultReceived(new BillingResult(payInfo, 2, error));
			return;
		}
		currentIaps.put(payInfo.getOrderID(), new IapStatus());
		try
		{
			connector = new MyMqttConnector(Settings.Instance.getMqttServerUri(), payInfo, payCallback, getMySubscriptionActionListener(), getMyMqttCallback());
			connector.connect(getConnectionActionListener(payInfo, payCallback));
		}
		catch (MqttException e)
		{
			paymentFailed(payInfo, payCallback, "Failed to connect to MQTT server: " + e);
		}
	}

	/**
	 * The text of the first condition that holds, or null when none does.
	 */
	String checkErrors(HashMap<String, Boolean> errorConditions)
	{
		for (Map.Entry<String, Boolean> condition : errorConditions.entrySet())
		{
			if (condition.getValue())
			{
				return condition.getKey();
			}
		}
		return null;
	}

	BillingPoint getBillingPoint(int billingIndex)
	{
		return Settings.Instance.getBillingPoints().get(billingIndex);
	}

	/**
	 * A price in yuan as a whole number of fens, hundredths of a yuan.
	 */
	long getPriceInFens(double price)
	{
		return Math.round(price * 100);
	}

	PaymentData getInitializationMessage(PayInfo payInfo)
	{
		return new PaymentData(MyMqttConnector.MqttMessageTypes.INIT.getJsonKey(), payInfo.getOrderID(), getBillerName(), mqttPersonalTopic);
	}

	void paymentFailed(PayInfo payInfo, AbstractChinaBillingPayCallback payCallback, String reason)
	{
		Log.e("MySDK_Billing", getBillerName() + " payment failed. OrderID is " + payInfo.getOrderID() + ": " + reason);
		currentIaps.get(payInfo.getOrderID()).setPaymentStatus(MqttPaymentStatus.Failed);
		if (connector != null)
		{
			connector.closeConnection();
		}
		payCallback.launchResultReceived(new BillingResult(payInfo, 2, reason));
	}

	/**
	 * Reports success once, when both the payment server and the vendor's SDK have confirmed the payment.
	 */
	synchronized void checkConfirmations(PayInfo payInfo, AbstractChinaBillingPayCallback payCallback)
	{
		IapStatus iap = currentIaps.get(payInfo.getOrderID());
		if (iap.isTalraTorConfirmed() && iap.isVendorSDKConfirmed() && iap.getPaymentStatus() != MqttPaymentStatus.Completed)
		{
			Log.i("MySDK_Billing", getBillerName() + " payment confirmed. OrderID is " + payInfo.getOrderID());
			iap.setPaymentStatus(MqttPaymentStatus.Completed);
			connector.closeConnection();
			payCallback.launchResultReceived(new BillingResult(payInfo, 1, ""));
		}
	}

	/**
	 * Fails the payment if it still has the given status when the time is up.
	 */
	void startTimeOutCountdown(long milliseconds, final PayInfo payInfo, final AbstractChinaBillingPayCallback payCallback, final MqttPaymentStatus status)
	{
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if (currentIaps.get(payInfo.getOrderID()).getPaymentStatus() == status)
				{
					paymentFailed(payInfo, payCallback, "Timed out while " + status);
				}
			}
		}, milliseconds);
	}

	abstract void initBilling(Activity activity);

	/**
	 * The text of what keeps the payment from starting, or null when it can go on.
	 */
	abstract String checkIfOkToContinuePaymentPaymentSpecificRequirements();

	abstract HashMap<String, String> getBillingInitialisationMessagePayload(PayInfo payInfo);

	abstract IMqttActionListener getConnectionActionListener(PayInfo payInfo, AbstractChinaBillingPayCallback payCallback);

	protected abstract IMyMqttActionListener getMySubscriptionActionListener();

	protected abstract IMyMqttCallback getMyMqttCallback();

	abstract String getBillerName();
}
