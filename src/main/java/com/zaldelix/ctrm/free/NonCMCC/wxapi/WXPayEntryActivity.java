/*
 * Receives payment results from the WeChat SDK and forwards them to the app's billing code. On
 * creation it makes sure the shared static `BillingWrapperWeChat.WX_API` exists, then hands the
 * launching intent to `handleIntent`, which calls back `onReq` or `onResp` on this activity.
 * `onResp` passes the result code and extra data to `WeChatCommunicator` and then closes the
 * activity.
 */
package com.zaldelix.ctrm.free.NonCMCC.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talrator.billing.BillingWrapperWeChat;
import com.talrator.billing.WeChatCommunicator;
import com.talrator.common.Log;
import com.talrator.services.utils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler
{
	/**
	 * Read from the manifest meta-data key "wechat_app_id" and used both to create and to register
	 * the API.
	 */
	private String appId;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        appId = utils.getMetaData(this, "wechat_app_id");
        
        // The API object is shared with the billing wrapper, so it is created here only when that
        // static field is still null.
        if (BillingWrapperWeChat.WX_API == null)
        {
        	Log.i("MySDK_Billing", "Starting to initialize WeChat billing from WXPayEntryActivity.");
            
            BillingWrapperWeChat.WX_API = WXAPIFactory.createWXAPI(this, appId); 
            
            BillingWrapperWeChat.WX_API.registerApp(appId);
        	
            Log.i("MySDK_Billing", "WeChat billing initialization is completed from WXPayEntryActivity.");
        }
        
        BillingWrapperWeChat.WX_API.handleIntent(getIntent(), this);
        
        Log.i("MySDK_Billing", "HandleIntent set to WX_API from WXPayEntryActivity");
    }

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		
		// Replaces the stored intent so a later `getIntent()` returns this one rather than the
		// launch intent.
		setIntent(intent);
        
        // Depends on `WX_API` already being non-null, as set in `onCreate` or by the billing
        // wrapper.
        BillingWrapperWeChat.WX_API.handleIntent(intent, this);

        Log.i("MySDK_Billing", "WXPayEntryActivity, onNewIntent");
	}

	@Override
	public void onReq(BaseReq req)
	{
		Log.i("MySDK_Billing", "WXPayEntryActivity, onReq");
	}

	@Override
	public void onResp(BaseResp resp)
	{
        Log.i("MySDK_Billing", "BaseResp class is " + resp.getClass());

        Log.i("MySDK_Billing", "WXPayEntryActivity, onResp");
		Log.i("MySDK_Billing", "BaseResp.errCode:" + resp.errCode);
		Log.i("MySDK_Billing", "BaseResp.errStr:" + resp.errStr);
		Log.i("MySDK_Billing", "BaseResp.openId:" + resp.openId);
		Log.i("MySDK_Billing", "BaseResp.transaction:" + resp.transaction);

        // Only a `PayResp` is forwarded with its own code and `extData`. Any other response type
        // is reported as `ERR_SENT_FAILED` with "all".
        if(resp instanceof PayResp)
        {
            PayResp payResp = (PayResp)resp;

            WeChatCommunicator.launchOnPaymentInfoReceived(payResp.errCode, payResp.extData);
        }
		else
		{
            Log.e("MySDK_Billing", "WXPayEntryActivity, onResp(): Not valid payment result! BaseResp class is " + resp.getClass());

            WeChatCommunicator.launchOnPaymentInfoReceived(BaseResp.ErrCode.ERR_SENT_FAILED, "all");
		}

        // Runs after every response, so the activity closes whether or not the response was a
        // payment.
        finish();
	}
}
