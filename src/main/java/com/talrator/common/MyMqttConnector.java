/*
 * Wraps a Paho MqttAsyncClient for a single payment, so that each callback is handed the PayInfo
 * and pay callback the connector was built with. Incoming messages go to the IMyMqttCallback, and
 * a successful subscription goes to the IMyMqttActionListener. Any failure during subscription
 * goes to the listener stored by connect, so connect must be called before subscribeToTopic.
 * closeConnection ends the client's life.
 */
package com.talrator.common;

import com.talrator.billing.AbstractChinaBillingPayCallback;
import com.talrator.billing.IMyMqttActionListener;
import com.talrator.billing.IMyMqttCallback;
import com.talrator.billing.PayInfo;

import java.io.UnsupportedEncodingException;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * One payment's MQTT connection. Its subscription and its messages are handed to the billing
 * wrapper's listeners together with the payment they belong to.
 */
public class MyMqttConnector
{
	/**
	 * Stages of one order's payment, kept in IapStatus; a timeout fails an order only if it is
	 * still at the status the countdown started with.
	 */
	public enum MqttPaymentStatus
	{
		Initializing,
		Paying,
		Completed,
		Failed
	}

	/**
	 * Values for PaymentData's message_type field; getJsonKey gives the text that is sent, for
	 * example INIT becomes init.
	 */
	public enum MqttMessageTypes
	{
		INIT("init"),
		RESULT("result");

		private final String jsonKey;

		MqttMessageTypes(String jsonKey)
		{
			this.jsonKey = jsonKey;
		}

		public String getJsonKey()
		{
			return jsonKey;
		}
	}

	private final MqttAsyncClient client;
	private final PayInfo payInfo;
	private final AbstractChinaBillingPayCallback payCallback;
	private final IMyMqttActionListener subscriptionListener;
	/**
	 * Told of every failure while the connection is set up: connect, subscribe, or the first publish.
	 */
	private IMqttActionListener connectionListener;

	public MyMqttConnector(String serverUri, final PayInfo payInfo, final AbstractChinaBillingPayCallback payCallback, IMyMqttActionListener subscriptionListener, final IMyMqttCallback mqttCallback) throws MqttException
	{
		// Each connector gets a newly generated client ID and in-memory persistence.
		this.client = new MqttAsyncClient(serverUri, MqttAsyncClient.generateClientId(), new MemoryPersistence());
		this.payInfo = payInfo;
		this.payCallback = payCallback;
		this.subscriptionListener = subscriptionListener;
		this.client.setCallback(new MqttCallback()
		{
			@Override
			public void connectionLost(Throwable cause)
			{
				Log.e("MySDK_Billing", "MQTT connection lost: " + cause);
			}

			@Override
			public void messageArrived(String topic, MqttMessage message)
			{
				try
				{
					// Exceptions from the handler are logged here rather than thrown into Paho's
					// callback.
					mqttCallback.mqttMessageArrived(topic, message, payInfo, payCallback);
				}
				catch (Exception e)
				{
					ExceptionHandler.HandleException(MyMqttConnector.class.getName(), "messageArrived", e, true);
				}
			}

			@Override
			public void deliveryComplete(IMqttDeliveryToken token)
			{
			}
		});
	}

	public void connect(IMqttActionListener connectionListener) throws MqttException
	{
		this.connectionListener = connectionListener;
		// Asynchronous: the listener's onSuccess or onFailure runs later. A default
		// MqttConnectOptions keeps the library's defaults.
		client.connect(new MqttConnectOptions(), null, connectionListener);
	}

	public void subscribeToTopic(String topic)
	{
		try
		{
			// QoS 1 is at-least-once delivery, so a message can arrive more than once.
			client.subscribe(topic, 1, null, new IMqttActionListener()
			{
				@Override
				public void onSuccess(IMqttToken token)
				{
					try
					{
						subscriptionListener.onSuccess(token, payInfo, payCallback);
					}
					catch (MqttException | UnsupportedEncodingException e)
					{
						// A failure inside the wrapper's own success handling, such as its first
						// publish, is reported as a connection failure.
						connectionListener.onFailure(token, e);
					}
				}

				@Override
				public void onFailure(IMqttToken token, Throwable exception)
				{
					connectionListener.onFailure(token, exception);
				}
			});
		}
		catch (MqttException e)
		{
			// subscribe threw before any token existed, so null is passed.
			connectionListener.onFailure(null, e);
		}
	}

	public void publishMessage(String message, String topic) throws MqttException, UnsupportedEncodingException
	{
		// QoS 1 and not retained; the text is sent as UTF-8 bytes.
		client.publish(topic, message.getBytes("UTF-8"), 1, false);
	}

	/**
	 * Disconnects on a thread of its own, since Paho refuses a disconnect from its callback thread.
	 */
	public void closeConnection()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// Waits for the disconnect to finish so that close runs on a disconnected
					// client.
					client.disconnect().waitForCompletion();
					client.close();
				}
				catch (MqttException e)
				{
					// Any MqttException here, such as from a connection that is already gone, is
					// only logged.
					Log.i("MySDK_Billing", "MQTT connection was already closed: " + e);
				}
			}
		}).start();
	}
}
