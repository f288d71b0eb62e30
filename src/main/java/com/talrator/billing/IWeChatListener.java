/*
 * Receives each payment answer from WeChat, with its error code and order ID.
 */
package com.talrator.billing;

public interface IWeChatListener
{
	void onPaymentInfoReceived(int errCode, String orderID);
}
