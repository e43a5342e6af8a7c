package com.dalrito.sdk;

enum AnalyticsField
{
	EVENT_CLASS("class"),
	CURRENCY_CODE("cur"),
	VALUE_FLOAT("valf"),
	VALUE_LONG("vall"),
	NAME("name"),
	AD_NETWORK("adnet"),
	AD_FORMAT("adfmt"),
	AD_ACTION("adact"),
	BASELINE("base"),
	AGE("age"),
	GENDER("gender"),
	REF_STRING("ref"),
	INSTALL_TIME("inst"),
	UPDATE_TIME("upd"),
	TIMESTAMP("ts");
	
	// Key of the field in the event's JSON
	public final String key;
	
	AnalyticsField(String key)
	{
		this.key = key;
	}
}
