package com.talrator.advertising;

/**
 * A reward the game gives for a watched video; the SDK passes it on untouched.
 */
public class Reward
{
	private final String name;
	private final int amount;

	public Reward(String name, int amount)
	{
		this.name = name;
		this.amount = amount;
	}

	public String getName()
	{
		return name;
	}

	public int getAmount()
	{
		return amount;
	}

	@Override
	public String toString()
	{
		return amount + " " + name;
	}
}
