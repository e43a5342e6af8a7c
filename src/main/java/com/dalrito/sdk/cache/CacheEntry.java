package com.dalrito.sdk.cache;

import java.io.File;

public final class CacheEntry {
	
	final ResourceCache owner;
	private final String name;
	private final File file;
	private final int version;
	
	public CacheEntry(ResourceCache owner, String name, File file, int version) {
		this.owner = owner;
		this.name = name;
		this.file = file;
		this.version = version;
	}
	
	public String getVersionedName() {
		return name + '.' + version;
	}
	
	public String getName() {
		return name;
	}
	
	public File getFile() {
		return file;
	}

}
