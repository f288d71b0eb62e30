/*
 * Collects every BillingResult the wrapper delivers, in arrival order, in a synchronized list the
 * tests poll from their own thread.
 */
package com.talrator.billing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The game's callback: keeps every result it gets.
 */
public class Payer extends AbstractChinaBillingPayCallback
{
	public final List<BillingResult> results = Collections.synchronizedList(new ArrayList<BillingResult>());

	@Override
	public void launchResultReceived(BillingResult billingResult)
	{
		results.add(billingResult);
	}
}
