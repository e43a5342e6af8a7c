/*
 * Holds one queued trigger row from the store: its row id, decoded trigger code, and the times its
 * age is computed from.
 */
package com.dalrito.sdk.deferred;

import android.os.SystemClock;

import com.dalrito.sdk.StatusCode;

public class PendingEntry {

	private final int pendingId;
	private final StatusCode trigger;
	private final long startedAt;
	private final long baseTime;
	
	
	public PendingEntry(int id, int trigger, long startedAt, long executeTime, long baseTime) {
		
		pendingId = id;
		this.trigger = StatusCode.fromCode(trigger);
		this.startedAt = startedAt;
		this.baseTime = baseTime;
	}
	
	/**
	 * For example, startedAt 70000 ms, baseTime 60000 ms and now 75000 ms give 65 seconds,
	 * truncated by integer division.
	 */
	public long getAgeSeconds() {
		
		// execution time minus the scheduling delay is the time of insertion
		return (SystemClock.elapsedRealtime() - (startedAt - baseTime)) / 1000L;
	}
	
	public int getId() {
		
		return pendingId;
	}
	
	public StatusCode getTrigger() {
		
		return trigger;
	}
	
}
