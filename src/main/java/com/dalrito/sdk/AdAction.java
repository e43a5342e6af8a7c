/*
 * Ad actions, each with the integer code that EventBuilder writes into ad events.
 */
package com.dalrito.sdk;

public enum AdAction
{
	IMPRESSION(1),
	FAIL(2),
	CLICK(3);
	
	public final int value;
	
	private AdAction(final int value)
	{
		this.value = value;
	}
}
