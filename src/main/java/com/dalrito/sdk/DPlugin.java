package com.dalrito.sdk;

import com.dalrito.oca.NativeHandle;

import java.io.File;

import org.json.JSONObject;

/**
 * Plugin backed by a native module.
 */
public class DPlugin
{
    static
    {
        System.loadLibrary("dalrito");
    }
    
    private long handle = 0L;
    

    /**
     * Creates a plugin.
     * @param module path to the module to be loaded
     */
    public DPlugin(File module)
    {
    	handle = init0(module.getAbsolutePath());
    }
    
    
    /**
     * Detects a face.
     * @param frame image to be processed
     * @param cParser parser to be used
     * @param params parameters
     * @return detected face
     * @throws JniException if the native call returned no result
     */
    public FaceRes detectFace(NativeHandle frame, CParser cParser, JSONObject params) throws JniException
    {
    	long resHandle = fid0(handle, "liba50fid.1", frame.address, cParser.getHandle(), params);
    	if(resHandle == 0)
    		throw new JniException("liba50fid returned NULL");
    	return new FaceRes(resHandle);
    }
    
    
    /**
     * Extracts a face template.
     * @param frame image to be processed
     * @param faceRes face to be processed
     * @param params parameters
     * @return face template
     * @throws JniException if the native call returned no result
     */
    public byte[] extractTemplate(NativeHandle frame, FaceRes faceRes, JSONObject params) throws JniException
    {
    	byte[] res = fac0("libb50fac.1", frame.address, faceRes.getHandle(), params);
    	if(res == null)
    		throw new JniException("libb50fac returned NULL");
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
    
    
    @Override
    protected void finalize() throws Throwable
    {
    	release();
    	super.finalize();
    }

    
	private static native long init0(String module);
    private static native long fid0(long handle, String module, long frameHandle, long cParserHandle, JSONObject params);
    private static native byte[] fac0(String module, long frameHandle, long fidResHandle, JSONObject params);
	private static native void destroy0(long handle);
}
