package com.talrator.billing;

/**
 * Extended by the game to receive the result of each payment.
 */
public abstract class AbstractChinaBillingPayCallback
{
	public abstract void launchResultReceived(BillingResult billingResult);
}
