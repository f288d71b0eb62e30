package com.talrator.billing;

import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * Gets each message that arrives on a payment's connection.
 */
public interface IMyMqttCallback
{
	void mqttMessageArrived(String topic, MqttMessage mqttMessage, PayInfo payInfo, AbstractChinaBillingPayCallback payCallback) throws Exception;
}
