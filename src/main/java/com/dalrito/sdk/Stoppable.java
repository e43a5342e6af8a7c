package com.dalrito.sdk;

/**
 * Common interface of the objects that have the <code>requestStop()</code> method.
 */
public interface Stoppable
{
	/**
	 * Only requests a stop; nothing here defines when stopping completes.
	 */
	public void requestStop();
}
