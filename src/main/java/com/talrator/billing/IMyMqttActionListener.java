package com.talrator.billing;

import java.io.UnsupportedEncodingException;

import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * Told when the subscription of a payment's connection succeeds.
 */
public interface IMyMqttActionListener
{
	void onSuccess(IMqttToken token, PayInfo payInfo, AbstractChinaBillingPayCallback payCallback) throws MqttException, UnsupportedEncodingException;
}
