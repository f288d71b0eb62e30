package com.talrator.billing;

/**
 * A product the game sells, read from the settings; its price is in yuan.
 */
public class BillingPoint
{
	private String name;
	private double price;

	public String getName()
	{
		return name;
	}

	public double getPrice()
	{
		return price;
	}
}
