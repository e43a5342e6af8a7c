// Stand-in for the PocketMath ad network's conversion service: the real one
// reports the install referrer to PocketMath; this one only keeps the referrer it was given,
// visible to a caller. Its only caller is EventTracker.trackReferral.
package com.dalrito.sdk.conversion;

public final class PocketMathConversion
{
	private static volatile String lastReferrer;
	
	private PocketMathConversion()
	{
	}
	
	/**
	 * Called with the install referrer the app received.
	 * @param referrer - the referrer string (may be null)
	 */
	public static void onReferrer(String referrer)
	{
		lastReferrer = referrer;
	}
	
	/**
	 * @return the referrer last given to {@link #onReferrer(String)}, null before any
	 */
	public static String getLastReferrer()
	{
		return lastReferrer;
	}
}
