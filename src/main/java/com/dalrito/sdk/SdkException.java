package com.dalrito.sdk;

/** Raised when the SDK gives up a job, e.g. when its time box ran out. */
public class SdkException extends Exception
{
}
