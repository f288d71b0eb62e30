package com.talrator.services;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.talrator.common.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class utils
{
	/**
	 * The application's meta-data from the manifest, or null if it can't be read.
	 */
	private static Bundle getMetaData(Context context)
	{
		try
		{
			return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return null;
		}
	}

	public static String getMetaData(Context context, String name)
	{
		Bundle metaData = getMetaData(context);
		return metaData == null ? null : metaData.getString(name);
	}

	public static int getIntMetaData(Context context, String name)
	{
		Bundle metaData = getMetaData(context);
		return metaData == null ? 0 : metaData.getInt(name);
	}

	/**
	 * The first IPv4 address of this device that is not a loopback one, or null if there is none.
	 */
	public static String getLocalIpAddress()
	{
		try
		{
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces()))
			{
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses()))
				{
					if (!address.isLoopbackAddress() && address instanceof Inet4Address)
					{
						return address.getHostAddress();
					}
				}
			}
		}
		catch (SocketException e)
		{
			Log.e("MySDK", "getLocalIpAddress: " + e);
		}
		return null;
	}
}
