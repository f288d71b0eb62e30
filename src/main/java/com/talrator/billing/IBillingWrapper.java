package com.talrator.billing;

import android.app.Activity;

/**
 * What a game calls to take payments: init once, then pay for a billing point.
 */
public interface IBillingWrapper
{
	void init(Activity activity);

	void pay(PayInfo payInfo, AbstractChinaBillingPayCallback payCallback);

	void checkUncompletedPayment(PayInfo uncompletedPayment, AbstractChinaBillingPayCallback callback, boolean reactNow);
}
