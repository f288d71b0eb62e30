// Stand-in for the Yumi ad SDK (an ad service no registry serves): only what the wrappers call.
package com.yumi.android.sdk.ads.publish.enumbean;

public enum LayerErrorCode
{
	ERROR_INVALID("20001", "invalid slot id");

	private final String code;
	private final String msg;

	LayerErrorCode(String code, String msg)
	{
		this.code = code;
		this.msg = msg;
	}

	public String getCode()
	{
		return code;
	}

	public String getMsg()
	{
		return msg;
	}
}
