/*
 * Wraps a native parser: the constructor hands the JSON config to init0 as text, getHandle lends
 * the handle to other native calls, and release or finalize frees it.
 */
package com.dalrito.sdk;

import org.json.JSONObject;

/**
 * Native parser created from a JSON configuration.
 */
public class CParser
{
	static
	{
		System.loadLibrary("dalrito");
	}
	
	private long handle = 0L;
	

	public CParser(JSONObject config)
	{
		handle = init0(config.toString());
	}
	
	
	public void release()
	{
		if(handle != 0)
		{
			destroy0(handle);
			// Zeroing the handle makes later release calls, including the one from finalize, skip
			// destroy0.
			handle = 0;
		}
	}
	
	
	public long getHandle()
	{
		return handle;
	}
	
	
    @Override
    protected void finalize() throws Throwable
    {
    	release();
    	super.finalize();
    }
	
	
	private static native long init0(String json);
	private static native void destroy0(long handle);
}
