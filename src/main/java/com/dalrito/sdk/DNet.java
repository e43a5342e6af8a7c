/*
 * Wraps a native network object: the constructor creates it from a product name, exchange passes
 * it and a NativeHandle's address to native code and returns bytes, and release or finalization
 * destroys it.
 */
package com.dalrito.sdk;

import com.dalrito.oca.NativeHandle;

public class DNet
{
    static
    {
        System.loadLibrary("dalrito");
    }
    
    private long handle;

    public DNet(String product_name)
    {
    	this.handle = initNative(product_name);
    }
    
    public void release()
    {
        if (this.handle != 0)
        {
            destroyNative(this.handle);
            // Zeroing the handle makes later release and finalize calls skip destroyNative.
            this.handle = 0;
        }
    }
    
    public byte[] exchange(NativeHandle response)
    {
        // Passes the raw address field rather than getAddress(), which returns a natively
        // transformed value.
        return runNetNative(handle, response.address);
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
    
    private static native long initNative(String product_name);
    private static native byte[] runNetNative(long handle, long response);
    private static native void destroyNative(long handle);
};
