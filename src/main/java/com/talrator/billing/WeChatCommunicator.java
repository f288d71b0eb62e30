package com.talrator.billing;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the answers that WeChat gives to WXPayEntryActivity on to the payments waiting for them.
 */
public class WeChatCommunicator
{
	// A copy-on-write list, so a listener can remove itself while it is being called.
	private static final List<IWeChatListener> listeners = new CopyOnWriteArrayList<IWeChatListener>();

	public static void addListener(IWeChatListener listener)
	{
		listeners.add(listener);
	}

	public static void removeListener(IWeChatListener listener)
	{
		listeners.remove(listener);
	}

	public static void launchOnPaymentInfoReceived(int errCode, String orderID)
	{
		for (IWeChatListener listener : listeners)
		{
			listener.onPaymentInfoReceived(errCode, orderID);
		}
	}
}
