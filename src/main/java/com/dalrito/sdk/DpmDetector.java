package com.dalrito.sdk;

import com.dalrito.oca.NativeHandle;
import com.dalrito.oca.Rect;
import com.dalrito.sdk.util.ConfigParser;
import com.dalrito.sdk.util.TerminatedText;
import com.dalrito.sdk.util.TextChunkScanner;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Deformable Parts Model object detector. */
public class DpmDetector
{
    static
    {
        System.loadLibrary("dalrito");
    }
    
    private long handle;
    private final String[] labels;

    private static final String[] endTags = new String[] { "/>", "</ConfExt>" };
    private static final DecimalFormat scoreFormat = new DecimalFormat("#.###");
    
    
    /**
     * Creates an object detector from a list of model files.
     * @param models locations of model files. A model file may contain a 
     * <code>&lt;ConfExt .../&gt;</code> tag whose <code>sc</code> attribute gives the
     * score threshold (0.2 by default) and whose <code>si</code> attribute gives the
     * size setting of the model (0 by default).
     * @param labels text labels for each of the defined models.
     */
    public DpmDetector(String[] models, String[] labels)
    {
    	this.labels = labels;
    	
    	float[] thresholds = new float[models.length];
    	int[] pixelSpans = new int[models.length];
    	loadConfig(models, thresholds, pixelSpans);
    	handle = init0(models, thresholds, pixelSpans);
    }
    

    /**
     * Detects objects from an image.
     * @param image image to be processed
     * @param result receives a JSON array for each label; each element is a string
     * made of the detected rectangle and its score
     * @param scoreThreshold score threshold passed to the detector
     * @param maxItems maximum amount of objects to be returned, at most 100 are collected
     */     	
    public void detect(NativeHandle image, JSONObject result, float scoreThreshold, int maxItems)
    {
        int[] rects = new int[4*100];
        float[] scores = new float[100];
        int[] labelNumbers = new int[100];
        int len = detect0(handle, image.address, scoreThreshold, maxItems, 100, rects, scores, labelNumbers);
        
        try
        {
            for(String l : labels)
                result.put(l, new JSONArray());
        }
        catch(JSONException e)
        {
            return;
        }
        
        for(int j=0,k=-1; j<len; j++ )
        {
            int x1 = rects[++k];
            int y1 = rects[++k];
            int x2 = rects[++k];
            int y2 = rects[++k];
            
            try
            {
                StringBuilder sb = new StringBuilder();
                sb.append(new Rect(x1, y1, x2, y2).toString());
                sb.append(", ").append(scoreFormat.format(scores[j]));
                
                result.accumulate(labels[labelNumbers[j]], sb.toString());
            }
            catch(JSONException e)
            {
                continue;
            }
        }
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
    
    
    private void loadConfig(String[] models, float[] thresholds, int[] pixelSpans)
    {
		for(int i=0; i<models.length; i++)
		{
			float threshold = 0.2F;  // default
			int span = 0;  // default
			Reader r = null;
			try
			{
				TextChunkScanner scanner = new TextChunkScanner();				
				r = new BufferedReader(new FileReader(models[i]));
				
				TerminatedText confText = null;
				while(confText == null)
				{
					if(!scanner.readChunk(r))
						break;
					confText = scanner.findTerminated("<ConfExt", endTags);
				}
				if(confText != null)
				{
					String txt = confText.getText();
					while(txt == null)
					{
						if(!scanner.readChunk(r))
							break;
						txt = confText.getText();
					}
					if(txt != null)
					{
						HashMap<String, String> attributes = ConfigParser.parse(txt);
						if(attributes.containsKey("sc"))
						{
							try
							{
								threshold = Float.parseFloat(attributes.get("sc"));
							}
							catch(NumberFormatException e) {}
						}
						if(attributes.containsKey("si"))
						{
							try
							{
								span = Integer.parseInt(attributes.get("si"));
							}
							catch(NumberFormatException e) {}
						}
					}
				}
			}
			catch(IOException e) {}
			finally
			{
				if(r != null)
					try { r.close(); } catch(IOException e) {}
				thresholds[i] = threshold;
				pixelSpans[i] = span;
			}
		}
    }
    
    
    @Override
    protected void finalize() throws Throwable
    {
    	release();
    	super.finalize();
    }
    

    private static native long init0(String[] models, float[] thresholds, int[] pixelSpans);
    private static native int detect0(long handle, long image, float threshold, int maxItems, int maxItemsToReturn,
                                      int rects[], float scores[], int labelNumbers[]);
	private static native void destroy0(long handle);
}
