package com.dalrito.oca;

public class NativeHandle
{
	static
	{
		System.loadLibrary("dalrito");
	}
	
	/**
	 * Address of the underlying native object, passed to the native methods.
	 */
	public long address = 0;
	
	/**
	 * @throws UnsupportedOperationException if a given address is NULL. 
	 */
	public NativeHandle(long address)
	{
		if (address == 0)
		{
			throw new UnsupportedOperationException("Native object address is NULL");
		}
		this.address = address;
	}
	
	/**
	 * Allocates a new native object and stores its address in {@code address}.
	 */
	public NativeHandle()
	{
		this.address = nM0();
	}
	
	/**
	 * Passes the stored address to native code and returns its result.
	 */
	public long getAddress()
	{
		return nto(address);
	}
	
	/**
	 * Manually release the resource
	 */
	public void release()
	{
		if (this.address != 0)
		{
			nd(this.address);
			this.address = 0;
		}
	}
	
    /**
     * Releases the native object if it was not released manually.
     */    
    @Override
    protected void finalize() throws Throwable
    {
    	release();
        super.finalize();
    }
	
	private static native long nM0();
	private static native long nto(long address);
	private static native void nd(long address);
};
