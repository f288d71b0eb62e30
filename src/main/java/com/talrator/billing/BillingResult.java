/*
 * Carries one payment's outcome back to the game through
 * AbstractChinaBillingPayCallback.launchResultReceived. The package constructor copies the billing
 * index and order ID out of the PayInfo so the game can read them directly. The public no-argument
 * constructor leaves each field at its default until a setter is called.
 */
package com.talrator.billing;

/**
 * The result handed to the game. Result code 1 is success, 2 failure and 3 cancelled by the user.
 */
public class BillingResult
{
	private PayInfo payInfo;
	private int billingIndex;
	private String orderId;
	private int resultCode;
	private String desc;

	public BillingResult()
	{
	}

	/**
	 * payInfo must not be null, since its index and order ID are read at once.
	 */
	BillingResult(PayInfo payInfo, int resultCode, String desc)
	{
		setPayInfo(payInfo);
		setBillingIndex(payInfo.getBillingIndex());
		setOrderId(payInfo.getOrderID());
		setResultCode(resultCode);
		setDesc(desc);
	}

	public PayInfo getPayInfo()
	{
		return payInfo;
	}

	public void setPayInfo(PayInfo payInfo)
	{
		this.payInfo = payInfo;
	}

	public int getBillingIndex()
	{
		return billingIndex;
	}

	public void setBillingIndex(int billingIndex)
	{
		this.billingIndex = billingIndex;
	}

	public String getOrderId()
	{
		return orderId;
	}

	public void setOrderId(String orderId)
	{
		this.orderId = orderId;
	}

	public int getResultCode()
	{
		return resultCode;
	}

	public void setResultCode(int resultCode)
	{
		this.resultCode = resultCode;
	}

	public String getDesc()
	{
		return desc;
	}

	public void setDesc(String desc)
	{
		this.desc = desc;
	}
}
