package com.dalrito.sdk;

import com.dalrito.oca.DetectedObject;

/** Receives the objects detected on a frame. */
public interface DetectionTarget
{
    void setItems(DetectedObject[] items);
}
