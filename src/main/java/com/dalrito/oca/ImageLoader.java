package com.dalrito.oca;

public class ImageLoader
{
	static
	{
		System.loadLibrary("dalrito");
	}
	
	/**
	 * Reads an image file. The returned image is empty ({@code getAddress()} is 0)
	 * if the file could not be read.
	 */
	public static NativeHandle load(String path)
	{
		return new NativeHandle(load0(path));
	}
	
	private static native long load0(String path);
}
