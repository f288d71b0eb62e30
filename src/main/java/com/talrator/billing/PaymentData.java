package com.talrator.billing;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

/**
 * A message to the payment server, sent as JSON. The server answers on reply_topic with the same receipt.
 */
public class PaymentData
{
	@SerializedName("message_type")
	private final String messageType;
	private final String receipt;
	private final String biller;
	@SerializedName("reply_topic")
	private final String replyTopic;
	private HashMap<String, String> payload;

	public PaymentData(String messageType, String receipt, String biller, String replyTopic)
	{
		this.messageType = messageType;
		this.receipt = receipt;
		this.biller = biller;
		this.replyTopic = replyTopic;
	}

	public void setPayload(HashMap<String, String> payload)
	{
		this.payload = payload;
	}
}
