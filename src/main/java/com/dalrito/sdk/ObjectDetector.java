package com.dalrito.sdk;

import com.dalrito.oca.DetectedObject;
import com.dalrito.oca.NativeHandle;
import com.dalrito.oca.Rect;

/**
 * Object detector backed by a native model loaded from a file.
 */
public class ObjectDetector
{
    static
    {
        System.loadLibrary("dalrito");
    }
    
    private long handle;

    
    /**
     * Creates the detector from a model file.
     * @param modelFile path of the model file
     */
    public ObjectDetector(String modelFile)
    {
    	handle = init0(modelFile);
    }

    
    /**
     * Performs the object detection.
     * @param image image to be processed
     * @return array containing detected objects
     */
    public DetectedObject[] detect(NativeHandle image)
    {
        int[] res = detect0(handle, image.address);
        int i = -1;
        DetectedObject[] dObjs = new DetectedObject[res.length / 5];
        for(int q = 0; q < dObjs.length; q++)
        {
            int left = res[++i];
            int top = res[++i];
            int right = res[++i];
            int bottom = res[++i];
            int label = res[++i];
            dObjs[q] = new DetectedObject(new Rect(left, top, right, bottom), label);
        }
        return dObjs;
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
    

	private static native long init0(String modelFile);
    private static native int[] detect0(long handle, long image);
	private static native void destroy0(long handle);
}
