// Stand-in for the WeChat app on the phone (a host program these machines lack: the real SDK talks
// only to a signed WeChat app). It reports WeChat installed, answers a pay request by starting the
// app's WXPayEntryActivity with the answer, and reads that answer back in handleIntent. It answers
// unpaid (the user cancels) unless the caller's own setAnswer gives it another answer.
package standin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.utils.ILog;

public class WeChatApp implements IWXAPI
{
	private final Context context;
	private final PaymentServer server;
	private int supportApi = 0x27000D00;
	private int answer = BaseResp.ErrCode.ERR_USER_CANCEL;

	public WeChatApp(Context context, PaymentServer server)
	{
		this.context = context;
		this.server = server;
	}

	/**
	 * The answer to the next pay requests: ERR_OK pays the order on the payment server.
	 */
	public void setAnswer(int errCode)
	{
		this.answer = errCode;
	}

	public void setSupportApi(int supportApi)
	{
		this.supportApi = supportApi;
	}

	@Override
	public boolean sendReq(BaseReq req)
	{
		if (!(req instanceof PayReq) || !req.checkArgs())
		{
			return false;
		}
		PayReq payReq = (PayReq) req;
		PayResp resp = new PayResp();
		resp.prepayId = payReq.prepayId;
		resp.extData = payReq.extData;
		resp.errCode = answer == BaseResp.ErrCode.ERR_OK && !server.pay(payReq.prepayId) ? BaseResp.ErrCode.ERR_COMM : answer;
		Bundle answer = new Bundle();
		resp.toBundle(answer);
		context.startActivity(new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity")
				.putExtras(answer).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		return true;
	}

	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler)
	{
		Bundle answer = intent.getExtras();
		if (answer == null || !answer.containsKey("_wxapi_command_type"))
		{
			return false;
		}
		BaseResp resp = answer.getInt("_wxapi_command_type") == ConstantsAPI.COMMAND_PAY_BY_WX ? new PayResp() : new SendAuth.Resp();
		resp.fromBundle(answer);
		handler.onResp(resp);
		return true;
	}

	@Override
	public boolean isWXAppInstalled()
	{
		return true;
	}

	@Override
	public int getWXAppSupportAPI()
	{
		return supportApi;
	}

	@Override
	public boolean registerApp(String appId)
	{
		return true;
	}

	@Override
	public boolean registerApp(String appId, long flags)
	{
		return true;
	}

	@Override
	public void unregisterApp()
	{
	}

	@Override
	public boolean openWXApp()
	{
		return true;
	}

	@Override
	public boolean sendResp(BaseResp resp)
	{
		return false;
	}

	@Override
	public void detach()
	{
	}

	@Override
	public void setLogImpl(ILog log)
	{
	}
}
