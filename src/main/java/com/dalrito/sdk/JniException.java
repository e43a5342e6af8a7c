package com.dalrito.sdk;

/** Generic exception representing error occurred in JNI code. */
public class JniException extends Exception
{
	/**
	 * Checked exception, so callers must catch or declare it.
	 */
	public JniException(String message)
	{
		super(message);
	}
}
