package com.dalrito.sdk.triggers;

import android.os.SystemClock;

import com.dalrito.sdk.StatusCode;

public class PendingEntry
{
    private final int       rowId;

    private final StatusCode type;

    // Absolute time when the event will be released.
    private final long      triggerTime;

    // Duration MWT counts down.
    private final long      duration;

    public PendingEntry(int id, int mwtCode, long triggerTime, long timeMark, long duration)
    {
        this.rowId = id;

        this.type = StatusCode.fromCode(mwtCode);

        this.triggerTime = triggerTime;

        this.duration = duration;
    }

    // Seconds since the entry was queued.
    public long getRemainingSeconds()
    {
        long when = triggerTime - duration;

        long elapsedMs = SystemClock.elapsedRealtime() - when;

        return elapsedMs / 1000;
    }

    public int getRowId()
    {
        return rowId;
    }

    public StatusCode getType()
    {
        return type;
    }
}
