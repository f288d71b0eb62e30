/*
 * Holds the SDK configuration that Gson parses from settings.json in the app's assets, reached
 * through the static Instance. load must succeed before any getter is used.
 * AbstractMqttBillingWrapper.init calls it only while Instance is still null.
 */
package com.talrator.common;

import android.content.Context;

import com.google.gson.Gson;
import com.talrator.billing.BillingPoint;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;

/**
 * The SDK's settings, read once from the asset settings.json.
 */
public class Settings
{
	/**
	 * Null until load succeeds; each successful load replaces it with a new object.
	 */
	public static Settings Instance;

	private HashMap<String, String> localisedTexts;
	private List<BillingPoint> billingPoints;
	private String mqttServerUri;
	private String mqttPublishTopic;
	private String mqttPersonalTopicPrefix;
	private String checkUncompletedPaymentBaseURI;

	public static void load(Context context) throws IOException
	{
		try (Reader reader = new InputStreamReader(context.getAssets().open("settings.json"), StandardCharsets.UTF_8))
		{
			// Gson fills the private fields from JSON keys of the same names; a key missing from
			// the file leaves its field null.
			Instance = new Gson().fromJson(reader, Settings.class);
		}
	}

	public HashMap<String, String> getLocalisedTexts()
	{
		return localisedTexts;
	}

	public List<BillingPoint> getBillingPoints()
	{
		return billingPoints;
	}

	public String getMqttServerUri()
	{
		return mqttServerUri;
	}

	public String getMqttPublishTopic()
	{
		return mqttPublishTopic;
	}

	public String getMqttPersonalTopicPrefix()
	{
		return mqttPersonalTopicPrefix;
	}

	public String getCheckUncompletedPaymentBaseURI()
	{
		return checkUncompletedPaymentBaseURI;
	}
}
