package com.dalrito.sdk;

import android.content.Context;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base class of SDK module components. The default implementations do nothing.
 */
public class SdkComponent
{
	/** Android context to be used by the component */
    protected final Context context;


    /**
     * @param context Android context to be used by the component
     */
	public SdkComponent(Context context)
	{
		this.context = context;
	}

	
	/** Applies configuration to the component */
	public void onConfig(JSONObject config)
	{
	}
	
	
	/** Handles an intent */
	public void onIntent(Intent intent)
	{		
	}
	
	
	/** 
	 * Asks the component for collected data.
	 * @return data collected by the component, or <code>null</code>
	 */
	public JSONArray collectData()
	{
		return null;
	}
	
	
	/** Requests component to release resources */
	public void onStop()
	{
	}
}
