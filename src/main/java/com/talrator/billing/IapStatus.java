package com.talrator.billing;

import com.talrator.common.MyMqttConnector.MqttPaymentStatus;

/**
 * Where one order's payment stands: its status, and whether the payment server and the vendor's SDK have confirmed it.
 */
public class IapStatus
{
	private volatile MqttPaymentStatus paymentStatus;
	private volatile boolean talraTorConfirmed;
	private volatile boolean vendorSDKConfirmed;

	public MqttPaymentStatus getPaymentStatus()
	{
		return paymentStatus;
	}

	public void setPaymentStatus(MqttPaymentStatus paymentStatus)
	{
		this.paymentStatus = paymentStatus;
	}

	public boolean isTalraTorConfirmed()
	{
		return talraTorConfirmed;
	}

	public void setTalraTorConfirmed(boolean talraTorConfirmed)
	{
		this.talraTorConfirmed = talraTorConfirmed;
	}

	public boolean isVendorSDKConfirmed()
	{
		return vendorSDKConfirmed;
	}

	public void setVendorSDKConfirmed(boolean vendorSDKConfirmed)
	{
		this.vendorSDKConfirmed = vendorSDKConfirmed;
	}
}
