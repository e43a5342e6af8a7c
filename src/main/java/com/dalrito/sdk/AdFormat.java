/*
 * Ad format kinds, each mapped to the integer code stored in ad events.
 */
package com.dalrito.sdk;

public enum AdFormat
{
	BANNER(1),
	INTERSTITIAL(2),
	APP_WALL(3),
	VIDEO(4),
	OTHER(5);
	
	public final int value;
	
	private AdFormat(final int value)
	{
		this.value = value;
	}
}
