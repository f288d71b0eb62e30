package com.talrator.billing;

import android.content.Context;

/**
 * One order: the billing point bought and the order ID that ties the messages of its payment together.
 */
public class PayInfo
{
	private final Context context;
	private final int billingIndex;
	private final String orderID;

	public PayInfo(Context context, int billingIndex, String orderID)
	{
		this.context = context;
		this.billingIndex = billingIndex;
		this.orderID = orderID;
	}

	public Context getContext()
	{
		return context;
	}

	public int getBillingIndex()
	{
		return billingIndex;
	}

	public String getOrderID()
	{
		return orderID;
	}
}
