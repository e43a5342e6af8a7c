/*
 * Parses a cache file name of the form entry.version.extension and can build the unversioned
 * active file beside it. For example "face.3.bin" gives name "face", version 3 and extension
 * "bin", and buildFile returns "face.bin" in the same directory.
 */
package com.dalrito.sdk.cache;

public class CacheFile {
	
	private java.io.File file;
	private String name; // entry name
	private String prefix; // includes version
	private int version;
	private String extension;
	
	public CacheFile(java.io.File file) throws CacheException {
		this.file = file;
		parse(file.getName());
	}
	
	public CacheFile(String name) throws CacheException {
		file = null;
		parse(name);
	}
	
	public java.io.File getFile() {
		return file;
	}
	
	public String getName() {
		return name;
	}
	
	public int getVersion() {
		return version;
	}
	
	/**
	 * Returns null when built from a bare name, since there is then no directory to put the result
	 * in.
	 */
	public java.io.File buildFile() {
		if (file == null) {
			return null;
		}
		return new java.io.File(file.getParent(), name + '.' + extension);
	}
	
	private void parse(String name) throws CacheException {
		int period = name.lastIndexOf('.');
		if (period == -1) {
			throw new CacheException(name);
		}
		extension = name.substring(period + 1);
		prefix = name.substring(0, period);
		if ((period = name.lastIndexOf('.', period - 1)) == -1) {
			throw new CacheException(name);
		}
		try {
			version = Integer.parseInt(name.substring(period + 1, prefix.length()));
		} catch (NumberFormatException e) {
			throw new CacheException(name);
		}
		this.name = name.substring(0, period);
	}

}
