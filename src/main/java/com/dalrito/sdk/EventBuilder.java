/*
 * Accumulates one analytics event as a JSONObject through chained setters, each returning the same
 * builder, then serializes it with build(), which adds the current time. Setters validate lengths
 * eagerly by throwing IllegalArgumentException, while JSON errors are swallowed so that the field
 * is simply left out. Keys come from AnalyticsField, and setting a field twice keeps the last
 * value.
 */
package com.dalrito.sdk;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

class EventBuilder
{
	/**
	 * Event under construction; each setter writes into it, and build() serializes it without
	 * resetting, so one builder yields one event.
	 */
	private JSONObject json;
	
	EventBuilder()
	{
		this.json = new JSONObject();
	}
	
	EventBuilder setEventType(EventType eventType)
	{
		try
		{
			json.put(AnalyticsField.EVENT_CLASS.key, eventType.label);
		}
		catch (JSONException e) {}
		return this;
	}
	
	EventBuilder setCurrencyCode(String currencyCode)
	{
		// Only the length is checked, so "usd" or "12X" pass; a null code throws
		// NullPointerException here before anything is stored.
		if (currencyCode.length() != 3)
		{
			throw new IllegalArgumentException("Currency code should consist of 3 characters");
		}
		try
		{
			json.put(AnalyticsField.CURRENCY_CODE.key, currencyCode);
		}
		catch (JSONException e) {}
		return this;
	}
	
	/**
	 * JSONObject.put widens the float to double; NaN or infinity makes put throw, which is
	 * swallowed, so the value key is left out.
	 */
	EventBuilder setValueFloat(float value)
	{
		try
		{
			json.put(AnalyticsField.VALUE_FLOAT.key, value);
		}
		catch (JSONException e) {}
		return this;
	}
	
	EventBuilder setValueLong(long value)
	{
		try
		{
			json.put(AnalyticsField.VALUE_LONG.key, value);
		}
		catch (JSONException e) {}
		return this;
	}
	
	EventBuilder setName(String name)
	{
		// A 128-character name is accepted and 129 characters throw; null throws
		// NullPointerException from length().
		if (name.length() > 128)
		{
			throw new IllegalArgumentException("Name is limited to 128 characters");
		}
		
		try
		{
			json.put(AnalyticsField.NAME.key, name);
		}
		catch (JSONException e) {}
		return this;
	}
	
	EventBuilder setAdNetwork(String adNetwork)
	{
		if (adNetwork.length() > 32)
		{
			throw new IllegalArgumentException("Ad network name is limited to 32 characters");
		}
		try
		{
			json.put(AnalyticsField.AD_NETWORK.key, adNetwork);
		}
		catch (JSONException e) {}
		return this;
	}
	
	EventBuilder setAdFormat(AdFormat adFormat)
	{
		try
		{
			json.put(AnalyticsField.AD_FORMAT.key, adFormat.value);
		}
		catch (JSONException e) {}
		return this;
	}
	
	EventBuilder setAdAction(AdAction adAction)
	{
		try
		{
			json.put(AnalyticsField.AD_ACTION.key, adAction.value);
		}
		catch (JSONException e) {}
		return this;
	}
	
	EventBuilder setBaseline(boolean isBaseline)
	{
		// Only true is written, so readers must treat a missing key as false.
		if (isBaseline)
		{
			try
			{
				json.put(AnalyticsField.BASELINE.key, isBaseline);
			}
			catch (JSONException e) {}
		}
		return this;
	}
	
	EventBuilder setAge(Integer age)
	{
		if (age != null)
		{
			try
			{
				json.put(AnalyticsField.AGE.key, age);
			}
			catch (JSONException e) {}
		}
		return this;
	}
	
	EventBuilder setGender(Character gender)
	{
		if (gender != null)
		{
			try
			{
				json.put(AnalyticsField.GENDER.key, Character.toString(gender));
			}
			catch (JSONException e) {}
		}
		return this;
	}
	
	EventBuilder setRefString(String referral)
	{
		try
		{
			json.put(AnalyticsField.REF_STRING.key, referral);
		}
		catch (JSONException e) {}
		return this;
	}
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	EventBuilder setInstallTime(Context context)
	{
		// firstInstallTime exists from API 9; on older devices the field is omitted, as it also is
		// when the package lookup fails.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
		{
			try
			{
				PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				long firstInstallTimeMillis = packageInfo.firstInstallTime;
				json.put(AnalyticsField.INSTALL_TIME.key, firstInstallTimeMillis);
			}
			catch (JSONException e) {}
			catch (NameNotFoundException e) {}
		}
		return this;
	}
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	EventBuilder setUpdateTime(Context context)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
		{
			try
			{
				PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				long lastUpdateTimeMillis = packageInfo.lastUpdateTime;
				json.put(AnalyticsField.UPDATE_TIME.key, lastUpdateTimeMillis);
			}
			catch (JSONException e) {}
			catch (NameNotFoundException e) {}
		}
		return this;
	}
	
	/**
	 * @return String representation of the event in the form of JSON
	 */
	String build()
	{
		try
		{
			// The timestamp is taken at build time, not when the setters ran; building twice
			// overwrites it with the later time.
			json.put(AnalyticsField.TIMESTAMP.key, System.currentTimeMillis());
		}
		catch (JSONException e) {}
		return json.toString();
	}
}
