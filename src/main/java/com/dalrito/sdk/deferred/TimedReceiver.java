package com.dalrito.sdk.deferred;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.SparseArray;

import com.dalrito.sdk.AnalyticsDatabase;
import com.dalrito.sdk.SdkScheduler;
import com.dalrito.sdk.StatusCode;
import com.dalrito.sdk.util.Log;

import java.util.Iterator;
import java.util.List;

/**
 * <p>Receiver for conditions that are considered to be sustainable over time
 * (e.g. screen on/off, wifi connection/disconnection), whose pending triggers are
 * delivered once the condition has held for a certain time.</p>
 */
public abstract class TimedReceiver extends ConditionReceiver {
	
	public TimedReceiver(final Context context, final DeferListener listener,
			final StatusCode startTrigger, final StatusCode stopTrigger) {
		
		super(context, listener, startTrigger, stopTrigger);
	}

	/**
	 * <p>If triggers are pending, cancels the scheduled start and stop triggers when
	 * the condition no longer holds, and delivers all pending triggers if the condition
	 * is satisfied.</p>
	 * 
	 * <p>If they cannot all be delivered, the counter is cleared, the execution times are
	 * shifted by the time elapsed since the change, and the waiting window is started
	 * again if triggers remain pending.</p>
	 * 
	 * @see com.dalrito.sdk.deferred.ConditionReceiver#onConditionChanged(boolean, long)
	 */
	@Override
	public void onConditionChanged(final boolean isSatisfied, final long changeTime) {
		
		final PendingStore pendings = PendingStore.getInstance(context);
		if (!pendings.hasPending(startId)) {
			return;
		}
		
		if (!isSatisfied) {
			
			SdkScheduler.cancelScheduled(context, startTrigger);
			SdkScheduler.cancelScheduled(context, stopTrigger);
		}

		boolean result = isSatisfied();
		if (result)
			result = drainEvents();
		
		if (!result) {
			
			pendings.clearCounter(startId);
			if (isSatisfied)
				pendings.advanceTime(startId, SystemClock.elapsedRealtime() - changeTime);
			if (hasDuePending())
				startWindow();
		}
	}
	
	/**
	 * Determine whether the condition holds after an event has been received.
	 * @param isSatisfied Whether the condition held before the event.
	 * @param event The intent received.
	 * @return <code>true</code> if the condition holds, <code>false</code> otherwise.
	 */
	protected abstract boolean shouldHandle(final boolean isSatisfied, final Intent event);

	/* (non-Javadoc)
	 * @see com.dalrito.sdk.deferred.ConditionReceiver#onMatched(android.content.Intent)
	 */
	@Override
	public void onMatched(Intent event) {
		
		final PendingStore pendings = PendingStore.getInstance(context);
		
		long counter = pendings.getCounter(startId);
		if (counter == -1L)
			return;

		// -2 marks a receiver that is waiting for its condition
		final boolean isSatisfied = counter != -2L;
		if (shouldHandle(isSatisfied, event)) {
			
			if (!isSatisfied) {
				
				counter = pendings.getEarliestCheckTime(startId);
				if (counter == -1L) {
					
					SdkScheduler.cancelScheduled(context, startTrigger);
					cancelWindow();
				} else {
					
					final long now = SystemClock.elapsedRealtime();
					pendings.setCounter(startId, now);
					SdkScheduler.scheduleDelayed(context, stopTrigger, counter);
				}
			}
		} else if (isSatisfied) {
			
			markStopped();
		}
	}
	
	public void registerIn(SparseArray<ConditionReceiver> receivers) {
	
		receivers.put(startId, this);
		receivers.put(stopId, this);
	}

	@Override
	public boolean accepts(StatusCode trigger) {
	
		if (trigger == startTrigger) {
			
			finishStartWindow();
			return true;
		}
		if (trigger == stopTrigger) {
			
			firePending();
			return true;
		}
		return false;
	}
	
	/**
	 * Schedule a pending trigger.
	 * 
	 * @param trigger The trigger to schedule.
	 * @param execTime The delay until execution, in milliseconds.
	 * @param checkTime How long the condition must hold before the trigger is delivered,
	 * 		in milliseconds.
	 */
	public void schedule(StatusCode trigger, long execTime, long checkTime) {
		
		// deliver at once if the condition already holds:
		if (isSatisfied() && listener.check(trigger, true)) {
			
			AnalyticsDatabase.getInstance(context).insertMwt(trigger, 0);
			return;
		}

		final PendingStore pendings = PendingStore.getInstance(context);
		final long time = execTime + SystemClock.elapsedRealtime();
		
		long currentTime = pendings.getEarliestTime(startId);
		pendings.insert(startId, trigger, time, checkTime, execTime);

		// if there's no previous trigger, set the pending trigger and window for it:
		if (currentTime == -1L) {
			scheduleStart(execTime);
			startWindow();
		} else {
			
			if (time < currentTime) {
				scheduleStart(execTime);
			}
		}
	}
	
	/**
	 * <p>Delivers the pending triggers whose check time has passed since the condition
	 * started to hold. If the listener rejects a trigger, the receiver is marked as stopped.</p>
	 * 
	 * <p>Then the stop trigger is scheduled for the next check time, or the window is closed
	 * if no triggers remain pending.</p>
	 */
	private void firePending() {
		
		final PendingStore pendings = PendingStore.getInstance(context);
		
		long counter = pendings.getCounter(startId);
		if ((counter == -2L) || (counter == -1L))
			return;
		
		counter = SystemClock.elapsedRealtime() - counter;
		final AnalyticsDatabase database = AnalyticsDatabase.getInstance(context);
		
		final List due = pendings.getPendingByCheckTime(startId, counter);
		for (Iterator d = due.iterator(); d.hasNext();) {
			
			final PendingEntry entry = (PendingEntry) d.next();
			final StatusCode trigger = entry.getTrigger();
			Log.debug(getTypeId(), 7, trigger.getTag());
			
			if (!listener.check(trigger, true)) {
				
				markStopped();
				return;
			}
			
			database.insertMwt(trigger, entry.getAgeSeconds());
			pendings.remove(entry);
		}

		long nextCheckTime = pendings.getEarliestCheckTime(startId);
		if (nextCheckTime == -1L) {
			
			cancelWindow();
			SdkScheduler.cancelScheduled(context, startTrigger);
		} else {
			SdkScheduler.scheduleDelayed(context, stopTrigger, nextCheckTime - counter);
		}
	}

	/**
	 * <p>Handles the start trigger: delivers the triggers whose execution time has
	 * passed, and if none remain pending, closes the window and cancels the
	 * stop trigger.</p>
	 */
	private void finishStartWindow() {
		
		if (!hasDuePending()) {
			
			cancelWindow();
			SdkScheduler.cancelScheduled(context, stopTrigger);
		}
	}

	/**
	 * <p>Delivers the pending triggers whose execution time has passed, without checking
	 * the condition, and removes them from the store. The start trigger is then scheduled
	 * for the next execution time.</p>
	 * 
	 * @return <code>true</code> if triggers remain pending, <code>false</code> otherwise.
	 */
	private boolean hasDuePending() {
		
		final PendingStore pendings = PendingStore.getInstance(context);
		final AnalyticsDatabase database = AnalyticsDatabase.getInstance(context);
		
		final List expired = pendings.getPendingByTime(startId, SystemClock.elapsedRealtime());
		for (Iterator e = expired.iterator(); e.hasNext();) {
			
			final PendingEntry entry = (PendingEntry) e.next();
			final StatusCode trigger = entry.getTrigger();
			Log.debug(getTypeId(), 8, trigger.getTag());
			
			database.insertMwt(trigger, entry.getAgeSeconds());
			listener.check(trigger, false);
			pendings.remove(entry);
		}

		final long execTime = pendings.getEarliestTime(startId);
		if (execTime != -1L) {
			
			scheduleStart(execTime - SystemClock.elapsedRealtime());
			return true;
		}
		return false;
	}
	
	/**
	 * Mark the receiver as waiting for its condition and cancel the stop trigger.
	 */
	private void markStopped() {
		
		PendingStore.getInstance(context).setCounter(startId, -2L);
		SdkScheduler.cancelScheduled(context, stopTrigger);
	}

	/**
	 * Clears the counter and delivers all pending triggers.
	 * 
	 * @return <code>false</code> if the listener rejected a trigger, <code>true</code> otherwise.
	 */
	private boolean drainEvents() {
		
		final PendingStore pendings = PendingStore.getInstance(context);
		final AnalyticsDatabase database = AnalyticsDatabase.getInstance(context);
		
		pendings.clearCounter(startId);
		final List events = pendings.getAllPending(startId);
		
		for (Iterator e = events.iterator(); e.hasNext();) {
			
			final PendingEntry entry = (PendingEntry) e.next();
			final StatusCode trigger = entry.getTrigger();
			Log.debug(getTypeId(), 9, entry.getTrigger().getTag());
			
			if (!listener.check(trigger, true))
				return false;
			
			database.insertMwt(trigger, entry.getAgeSeconds());
			pendings.remove(entry);
		}
		return true;
	}

	private void startWindow() {
		
		PendingStore.getInstance(context).setCounter(startId, -2L);
		registerReceiver();
	}
	
	private void cancelWindow() {
		
		unregisterReceiver();
		PendingStore.getInstance(context).clearCounter(startId);
	}

	private void scheduleStart(long delay) {
		
		SdkScheduler.scheduleDelayed(context, startTrigger, delay);
	}
	
}
