package com.dalrito.oca;

public class ImageTransform
{
	static
	{
		System.loadLibrary("dalrito");
	}
	
	/**
	 * Writes the transposed {@code src} into {@code dst}.
	 */
	public static void transform(NativeHandle src, NativeHandle dst)
	{
		transpose0(src.address, dst.address);
	}
	
	/**
	 * Writes the flipped {@code src} into {@code dst}: horizontally if {@code flipCode}
	 * is positive, vertically if it is 0, both ways if it is negative.
	 */
	public static void transform(NativeHandle src, NativeHandle dst, int flipCode)
	{
		flip0(src.address, dst.address, flipCode);
	}
	
	private static native void transpose0(long src, long dst);
	private static native void flip0(long src, long dst, int flipCode);
}
