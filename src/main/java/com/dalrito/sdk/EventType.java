/*
 * Event kinds, each with the short label EventBuilder writes as the event-class field.
 */
package com.dalrito.sdk;

enum EventType
{
	TRANSACTION("trans"),
	SOCIAL("social"),
	AD("ad"),
	BINARY("binary"),
	ACCUMULATED("accum"),
	REFERRAL("ref"),
	FIRST_INSTALLATION("first");
	
	// Compacted from, e.g., FIRST_INSTALLATION
	public final String label;
	
	EventType(String label)
	{
		this.label = label;
	}
}
