package com.dalrito.oca;

public class DetectedObject
{
	public final Rect rect;
	public final int label;
	
	public DetectedObject(Rect rect, int label)
	{
		this.rect = rect;
		this.label = label;
	}
	
	@Override
	public String toString()
	{
		return rect + ", " + label;
	}
}
