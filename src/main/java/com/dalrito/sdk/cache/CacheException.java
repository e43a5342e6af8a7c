/*
 * Checked exception that carries a name string given by the thrower.
 */
package com.dalrito.sdk.cache;

public class CacheException extends Exception {
	
	public final String name;

	public CacheException(String name) {
		this.name = name;
	}

}
