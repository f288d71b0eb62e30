package com.talrator.billing;

import android.os.AsyncTask;

import com.talrator.common.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the payment server for an earlier order's result. execute(body, uri): a non-empty body is
 * POSTed, an empty one makes a GET. Result 1 only when the server answers tx_status SUCCESS for the order.
 */
public class CheckPayment extends AsyncTask<String, Void, BillingResult>
{
	private final AbstractChinaBillingPayCallback callback;
	private final PayInfo payInfo;
	/**
	 * The game waits for the answer now, so a failure is handed to the callback too; otherwise only a success is.
	 */
	private final boolean reactNow;
	/**
	 * The order ID is appended to the URI; otherwise the URI is used as it is.
	 */
	private final boolean appendOrderId;

	public CheckPayment(AbstractChinaBillingPayCallback callback, PayInfo payInfo, boolean reactNow, boolean appendOrderId)
	{
		this.callback = callback;
		this.payInfo = payInfo;
		this.reactNow = reactNow;
		this.appendOrderId = appendOrderId;
	}

	@Override
	protected BillingResult doInBackground(String... params)
	{
		String uri = appendOrderId ? params[1] + payInfo.getOrderID() : params[1];
		try
		{
			HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
			if (!params[0].isEmpty())
			{
				connection.setDoOutput(true);
				try (OutputStream out = connection.getOutputStream())
				{
					out.write(params[0].getBytes(StandardCharsets.UTF_8));
				}
			}
			JSONObject answer;
			try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8"))
			{
				answer = new JSONObject(scanner.useDelimiter("\\A").next());
			}
			String txStatus = answer.optString("tx_status");
			if (answer.getInt("return_code") == 0 && "SUCCESS".equals(txStatus) && payInfo.getOrderID().equals(answer.optString("receipt")))
			{
				return new BillingResult(payInfo, 1, "");
			}
			return new BillingResult(payInfo, 2, "Payment server did not confirm payment. Payment status is " + txStatus);
		}
		catch (IOException | JSONException e)
		{
			return new BillingResult(payInfo, 2, "Could not check payment: " + e);
		}
	}

	@Override
	protected void onPostExecute(BillingResult result)
	{
		Log.i("MySDK_Billing", "CheckPayment: order " + payInfo.getOrderID() + " gave result " + result.getResultCode() + " " + result.getDesc());
		if (reactNow || result.getResultCode() == 1)
		{
			callback.launchResultReceived(result);
		}
	}
}
