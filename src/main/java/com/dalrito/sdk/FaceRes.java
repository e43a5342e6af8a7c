package com.dalrito.sdk;

/** Holds the reference to a native face detection result. */
public class FaceRes
{
    static
    {
        System.loadLibrary("dalrito");
    }
    
    private long handle = 0L;
    
    
    /** Creates a container. */
    public FaceRes(long handle)
    {
    	this.handle = handle;
    }
    
    
    /** Creates byte array from the contained data */
    public byte[] toByteArray() throws JniException
    {
    	byte[] res = toByteArray0(handle);
    	if(res == null)
    		throw new JniException("Failed to create byte array from FidRes");
    	return res;
    }
    
    
	/** Releases the object */
    public void release()
    {
    	if(handle != 0)
    	{
    		destroy0(handle);
    		handle = 0;
    	}
    }
    
    
    /** @return handle of the underlying native structure */
    public long getHandle()
    {
    	return handle;
    }
    
    
    @Override
    protected void finalize() throws Throwable
    {
    	release();
    	super.finalize();
    }
    
    
	private static native void destroy0(long handle);
	private static native byte[] toByteArray0(long handle);
}
