/*
 * Runs a WeChat Pay purchase over MQTT on top of AbstractMqttBillingWrapper. initBilling must run
 * first: it reads the app and merchant ids through utils and creates the process-wide WX_API. A
 * purchase then connects, subscribes to the personal topic and publishes an initialisation
 * message. An INIT reply carries the vendor payload that opens the WeChat payment window. Two
 * confirmations follow: one from the server's RESULT message and one from the WeChat SDK response
 * delivered through WeChatCommunicator. A non-zero return code, an unreadable payload or result,
 * and a failed launch go to paymentFailed. A cancelled or failed SDK response closes the MQTT
 * connection and reports a result code to the callback.
 */
package com.talrator.billing;

import android.app.Activity;

import com.google.gson.GsonBuilder;
import com.talrator.common.ExceptionHandler;
import com.talrator.common.Log;
import com.talrator.common.MyMqttConnector;
import com.talrator.common.Settings;
import com.talrator.services.utils;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingWrapperWeChat extends AbstractMqttBillingWrapper implements IBillingWrapper
{
	/**
	 * API to communicate with WeChat payment service
	 */
	public static IWXAPI WX_API;

	// Minimum WeChat app API level that supports payments
	private static final int PAY_SUPPORTED_SDK_INT = Build.PAY_SUPPORTED_SDK_INT;

	private String appId;
	private String mchId;
	
	/**
	 * initBilling overwrites this from Settings, so the initial value is used only if
	 * checkUncompletedPayment runs before initBilling.
	 */
	private String checkUncompletedPaymentBaseURI = "https://payments.example/v1/result/";
	
	@Override
	public void checkUncompletedPayment(PayInfo uncompletedPayment, AbstractChinaBillingPayCallback callback, boolean reactNow)
	{
		// A null callback or a null PayInfo is only logged; the method returns without invoking
		// any callback.
		if (callback == null)
		{
			Log.e("MySDK_Billing", "BillingWrapperWeChat: callback was null!!!");
			return;
		}
		if (uncompletedPayment == null)
		{
			Log.e("MySDK_Billing", "BillingWrapperWeChat: PayInfo was null!!!");
			return;
		}
		
		new CheckPayment(callback, uncompletedPayment, reactNow, true).execute("", checkUncompletedPaymentBaseURI);
	}

	@Override
	String checkIfOkToContinuePaymentPaymentSpecificRequirements()
	{
		// Requires initBilling to have created WX_API first, because every check below goes
		// through it.
		Log.i("MySDK_Billing", "Is WeChat Payment App installed? "+WX_API.isWXAppInstalled());
		Log.i("MySDK_Billing", "WX_API.getWXAppSupportAPI(): "+WX_API.getWXAppSupportAPI());
		Log.i("MySDK_Billing", "PAY_SUPPORTED_SDK_INT: "+PAY_SUPPORTED_SDK_INT);
		
		// The keys are localised error texts and the values say whether each error applies; the
		// map is passed to checkErrors, and its value is returned.
		HashMap<String, Boolean> errorConditions = new HashMap<String, Boolean>();
		errorConditions.put(Settings.Instance.getLocalisedTexts().get("payment_error_wechat_no_wx_app"), !WX_API.isWXAppInstalled() );
		// If WeChat is not installed, the API level is never queried, so only the not-installed
		// error can be flagged.
		if (!WX_API.isWXAppInstalled())
		{
			// Not installed, no need to check anymore
			return checkErrors(errorConditions);
		}
		errorConditions.put(Settings.Instance.getLocalisedTexts().get("payment_error_wechat_wx_api_level_too_low"), WX_API.getWXAppSupportAPI() < PAY_SUPPORTED_SDK_INT );
		return checkErrors(errorConditions);
	}
	
	@Override
	void initBilling(Activity activity)
	{
		this.appId = utils.getMetaData(activity, "wechat_app_id");
		this.mchId = utils.getIntMetaData(activity, "wechat_mch_id")+"";
		this.checkUncompletedPaymentBaseURI = Settings.Instance.getCheckUncompletedPaymentBaseURI();
		
		// The API object is created once per process. Later initBilling calls still refresh appId
		// and mchId but reuse the first WX_API and its registered app id.
		if (WX_API == null)
		{
			Log.i("MySDK_Billing", "Starting to initialize WeChat billing from BillingWrapperWeChat.");
			WX_API = WXAPIFactory.createWXAPI(activity, this.appId, true);
			WX_API.registerApp(this.appId);
			Log.i("MySDK_Billing", "WeChat billing initialization is completed from BillingWrapperWeChat.");
		}
	}
	
	@Override
	HashMap<String, String> getBillingInitialisationMessagePayload(PayInfo payInfo)
	{
		BillingPoint billingPoint = getBillingPoint(payInfo.getBillingIndex());
		HashMap<String, String> outgoingPayload = new HashMap<String, String>();
		outgoingPayload.put("body", billingPoint.getName().trim());
		outgoingPayload.put("spbill_create_ip", utils.getLocalIpAddress());
		outgoingPayload.put("appid", this.appId);
		outgoingPayload.put("mch_id", mchId);
		// The price goes through getPriceInFens and is sent as a decimal string.
		outgoingPayload.put("total_fee", getPriceInFens(billingPoint.getPrice())+"");
		// mqttMessageArrived acts only on replies whose receipt field equals this order id.
		outgoingPayload.put("out_trade_no", payInfo.getOrderID());
		return outgoingPayload;
	}
	
	@Override
	IMqttActionListener getConnectionActionListener(final PayInfo payInfo, final AbstractChinaBillingPayCallback payCallback)
	{
		return new IMqttActionListener()
		{
			public void onSuccess(IMqttToken asyncActionToken)
			{
				Log.i("MySDK_Billing", "Connect to MQTT server successful!");
				// This only subscribes. Publishing happens in the onSuccess of
				// getMySubscriptionActionListener, so the reply topic is subscribed before the
				// initialisation message goes out.
				connector.subscribeToTopic(BillingWrapperWeChat.this.mqttPersonalTopic);
			}

			public void onFailure(IMqttToken asyncActionToken, Throwable exception)
			{
				paymentFailed(payInfo, payCallback, "Failed to connect to MQTT server");
			}
		};
	}
	
	@Override
	protected IMyMqttActionListener getMySubscriptionActionListener()
	{
		return new IMyMqttActionListener()
		{
			@Override
			public void onSuccess(IMqttToken token, PayInfo payInfo, AbstractChinaBillingPayCallback payCallback) throws MqttException, UnsupportedEncodingException
			{
				PaymentData outgoingPaymentData = getInitializationMessage(payInfo);
				outgoingPaymentData.setPayload(getBillingInitialisationMessagePayload(payInfo));
				Log.i("MySDK_Billing", "Payment initialisation JSON: " +new GsonBuilder().create().toJson(outgoingPaymentData, PaymentData.class));
				// currentIaps must already hold this order id, because each currentIaps.get(...)
				// in this class uses the result without a null check.
				currentIaps.get(payInfo.getOrderID()).setPaymentStatus(MyMqttConnector.MqttPaymentStatus.Initializing);
				connector.publishMessage(new GsonBuilder().create().toJson(outgoingPaymentData, PaymentData.class), BillingWrapperWeChat.this.mqttPublishTopic);
				// The countdown starts only after the publish and is tagged with the same
				// Initializing status that was set before it.
				startTimeOutCountdown(10000, payInfo, payCallback, MyMqttConnector.MqttPaymentStatus.Initializing);
			}
		};
	}
	
	@Override
	protected IMyMqttCallback getMyMqttCallback()
	{
		return new IMyMqttCallback()
		{
			@Override
			public void mqttMessageArrived(String topic, MqttMessage mqttMessage, PayInfo payInfo, AbstractChinaBillingPayCallback payCallback) throws Exception
			{
				Log.i("MySDK_Billing", "WeChat Mqtt callback: messageArrived");
				Log.i("MySDK_Billing", "WeChat Mqtt callback, messageArrived: topic is '"+topic+"'");
				Log.i("MySDK_Billing", "WeChat Mqtt callback, messageArrived: mqttMessage = '"+new String(mqttMessage.getPayload())+"'");
				
				// The payload bytes are decoded with the platform default charset. A missing key
				// makes getString or getInt throw JSONException, which propagates out of this
				// method.
				JSONObject messageJson = new JSONObject(new String(mqttMessage.getPayload()));
				// Several purchases can share the personal topic, so a reply is acted on only when
				// its receipt matches this order.
				if(payInfo.getOrderID().equals(messageJson.getString("receipt")))
				{
					// A return_code of 0 means success; any other value fails the payment,
					// whatever the message type.
					if(messageJson.getInt("return_code") == 0)
					{
						// A successful message whose type is neither INIT nor RESULT is ignored.
						if(MyMqttConnector.MqttMessageTypes.INIT.getJsonKey().equals(messageJson.getString("message_type")))
						{
							Log.i("MySDK_Billing", "WeChat Mqtt callback: "+"Received initialisation completed message. Going to open WeChat Payment Window.");
							openWeChatPaymentWindow(payInfo, payCallback, messageJson);
						}
						else if(MyMqttConnector.MqttMessageTypes.RESULT.getJsonKey().equals(messageJson.getString("message_type")))
						{
							Log.i("MySDK_Billing", "WeChat Mqtt callback: "+"Received payment result message. Going to validate payment now.");
							checkWeChatPaymentResult(payInfo, payCallback, messageJson);
						}
					}
					else
					{
						paymentFailed(payInfo, payCallback, "Something failed on server side.");
					}
				}
				else
				{
					Log.i("MySDK_Billing", "Received message from other IAP. This IAP orderID is "+payInfo.getOrderID()+", other IAP orderID is "+messageJson.getString("receipt"));
				}
			}
		};
	}
	
	private void checkWeChatPaymentResult(PayInfo payInfo, AbstractChinaBillingPayCallback payCallback, JSONObject jsonObject)
	{
		Log.e("MySDK_Billing", "Starting to validate Nordvik server notification. OrderID is: "+payInfo.getOrderID());
		try
		{
			// getString throws on a missing key, so a result without tx_status ends in the catch
			// below.
			String txStatus =  jsonObject.getString("tx_status"); 
			if (txStatus != null && txStatus.equals("SUCCESS"))
			{
				// The WeChat listener sets the other flag, setVendorSDKConfirmed, on ERR_OK. Both
				// paths call checkConfirmations, so the two confirmations may arrive in either
				// order.
				currentIaps.get(payInfo.getOrderID()).setTalraTorConfirmed(true);
				checkConfirmations(payInfo, payCallback);
			}
			else
			{
				// Any status other than exactly "SUCCESS" fails the payment.
				paymentFailed(payInfo, payCallback, "Nordvik server did not confirm payment. Payment status is "+txStatus);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			paymentFailed(payInfo, payCallback, "Something failed when reading Nordvik server payment validation data. Check Stack Trace.");
		}
	}

	private void openWeChatPaymentWindow(final PayInfo payInfo, final AbstractChinaBillingPayCallback payCallback, JSONObject messageJSON)
	{
		// The status moves to Paying before the vendor payload is parsed, so it stays Paying even
		// when parsing fails.
		currentIaps.get(payInfo.getOrderID()).setPaymentStatus(MyMqttConnector.MqttPaymentStatus.Paying);
		final PayReq req = new PayReq();
		req.appId = this.appId;
		try
		{
			JSONObject vendorPayload = messageJSON.getJSONObject("vendor_api_payload");
			req.partnerId = vendorPayload.getString("partnerid");
			req.prepayId = vendorPayload.getString("prepayid");
			req.nonceStr = vendorPayload.getString("noncestr");
			// The timestamp is read as a JSON int and sent as its decimal string, so a timestamp
			// that is not numeric raises JSONException.
			req.timeStamp = String.valueOf(vendorPayload.getInt("timestamp"));
			req.packageValue = vendorPayload.getString("package");
			req.sign = vendorPayload.getString("sign");
			// extData is set to the receipt, which mqttMessageArrived has already matched to this
			// order id.
			req.extData = messageJSON.getString("receipt");
			// Only an Activity context can run the launch on its UI thread; any other Context
			// fails the payment below.
			Activity activity = payInfo.getContext() instanceof Activity ? (Activity)payInfo.getContext() : null;
			if (activity != null)
			{
				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						Log.i("MySDK_Billing", "BillingWrapperWeChat: Going to launch WeChat Payment Window.");
						// The listener is registered before sendReq, so it is in place before the
						// WeChat response can come back; on ERR_OK or on a failure it removes
						// itself.
						WeChatCommunicator.addListener(getWeChatListener(payInfo, payCallback));
						if (WX_API.sendReq(req))
						{
							Log.i("MySDK_Billing", "BillingWrapperWeChat: Launched WeChat Payment Window. Waiting for user actions.");
							// Payment launched; the rest is handled by the listener in WeChatCommunicator
						}
						else
						{
							paymentFailed(payInfo, payCallback, "Something went wrong launching WeChat payment, see possible WXApi error logs.");
						}
					}
				});
			}
			else
			{
				paymentFailed(payInfo, payCallback, "Was going to launch WeChat Payment Window, but PayInfo Context is not Activity. Payment failed.");
			}
		}
		catch (JSONException e)
		{
			ExceptionHandler.HandleException(BillingWrapperWeChat.class.getName(), "openWeChatPaymentWindow", e, true);
			paymentFailed(payInfo, payCallback, "Unable to use json received from Nordvik WeChat Server.");
		}
	}

	protected IWeChatListener getWeChatListener(final PayInfo payInfo, final AbstractChinaBillingPayCallback payCallback)
	{
		return new IWeChatListener()
		{
			@Override
			public void onPaymentInfoReceived(int errCode, String orderID)
			{
				// A null or empty orderID is logged and ignored without touching any payment
				// state.
				if (orderID == null || orderID.isEmpty())
				{
					Log.e("MySDK_Billing", "WeChat notification 'onPaymentInfoReceived' was launched with null orderID!");
					return;
				}
				// "all" acts as a wildcard, so a notification without a specific order is accepted
				// by every payment listener that runs this check.
				if (orderID.equals(payInfo.getOrderID()) || "all".equals(orderID))
				{
					// Notification is meant for this payment or for all payments
					// 2 is reported for every failure code except user cancel, which reports 3.
					int resultCode = 2;
					switch (errCode)
					{
						case BaseResp.ErrCode.ERR_OK :
							Log.i("MySDK_Billing", "WeChat confirmed successful payment. OrderID is: "+payInfo.getOrderID());
							// On success the listener unregisters and sets the vendor flag; the
							// MQTT connection is not closed here.
							WeChatCommunicator.removeListener(this);
							currentIaps.get(payInfo.getOrderID()).setVendorSDKConfirmed(true);
							checkConfirmations(payInfo, payCallback);
							break;
						case BaseResp.ErrCode.ERR_USER_CANCEL :
							// ERR_USER_CANCEL has no break, so after setting 3 it runs the shared
							// failure branch below.
							resultCode = 3;
						case BaseResp.ErrCode.ERR_SENT_FAILED :
						case BaseResp.ErrCode.ERR_AUTH_DENIED :
						case BaseResp.ErrCode.ERR_UNSUPPORT :
						case BaseResp.ErrCode.ERR_COMM :
						default:
							Log.e("MySDK_Billing","WeChat notified of failed or cancelled payment. OrderID is: "+payInfo.getOrderID());
							WeChatCommunicator.removeListener(this);
							// The failure path closes the MQTT connection and reports through
							// launchResultReceived directly, not through paymentFailed.
							connector.closeConnection();
							BillingResult billingResult = new BillingResult();
							billingResult.setPayInfo(payInfo);
							billingResult.setBillingIndex(payInfo.getBillingIndex());
							billingResult.setOrderId(payInfo.getOrderID());
							billingResult.setResultCode(resultCode);
							billingResult.setDesc("");
							payCallback.launchResultReceived(billingResult);
					}
				}
			}
		};
	}
	
	@Override
	String getBillerName()
	{
		return "wechat";
	}
}
