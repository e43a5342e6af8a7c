package com.dalrito.sdk.deferred;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dalrito.sdk.StatusCode;
import com.dalrito.sdk.util.Log;

/**
 * A receiver for a device condition.
 */
public abstract class ConditionReceiver extends BroadcastReceiver {
	
	protected final Context context;
	protected final DeferListener listener;
	protected final StatusCode startTrigger;
	protected final int startId;
	protected final StatusCode stopTrigger;
	protected final int stopId;
	
	/**
	 * Guards both register and unregister so repeated calls do nothing; Context.unregisterReceiver
	 * throws if the receiver is not registered.
	 */
	private boolean registered;
	
	
	public ConditionReceiver(final Context context, final DeferListener listener,
			final StatusCode startTrigger, final StatusCode stopTrigger) {
	
		this.context = context;
		this.listener = listener;
		this.startTrigger = startTrigger;
		// Both triggers must be non-null, since their codes are read here once.
		this.startId = this.startTrigger.getCode();
		this.stopTrigger = stopTrigger;
		this.stopId = this.stopTrigger.getCode();
		registered = false;
	}
	
	
	/**
	 * A trigger has been matched. Handle the trigger so that the
	 * listener is notified.
	 */
	public abstract void onMatched(final Intent event);
	
	/**
	 * Check whether the condition is satisfied.
	 * @return true, if the condition is satisfied.
	 */
	public abstract boolean isSatisfied();
	
	/**
	 * Return the identifier of the condition.
	 * @return The identifier of the condition.
	 */
	public abstract int getTypeId();
	
	/**
	 * The status of the condition has changed.
	 * @param isSatisfied The new status of the condition.
	 * @param changeTime The last {@link android.os.SystemClock#elapsedRealtime() real-time} at which
	 * 		the status of the condition has changed.
	 */
	public abstract void onConditionChanged(final boolean isSatisfied, final long changeTime);
	
	/**
	 * Handle a trigger scheduled for this receiver.
	 * @param trigger The trigger in question.
	 * @return <code>true</code> if the trigger has been handled by this receiver,
	 * 		<code>false</code> otherwise.
	 */
	public boolean accepts(final StatusCode trigger) {
		
		// By default no scheduled trigger is handled; subclasses override this to claim their own.
		return false;
	}

	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public final void onReceive(Context context, Intent intent) {
		
		Log.debug(getTypeId(), 1);
		// Final, so every broadcast is handed to the listener together with this receiver instead
		// of being handled here.
		listener.dispatch(this, intent);
	}
	
	public void unregisterReceiver() {
		
		if (registered) {
			
			Log.debug(getTypeId(), 2);
			context.unregisterReceiver(this);
			registered = false;
		}
	}
	
	/**
	 * Create a filter for the receiver.
	 * @return A filter for the receiver.
	 */
	protected abstract IntentFilter createFilter();

	/**
	 * Register the receiver with the {@link Context}.
	 */
	protected void registerReceiver() {
			
		if (!registered) {
			
			Log.debug(getTypeId(), 3);
			// The filter is rebuilt on each registration and registered on the context given at
			// construction.
			context.registerReceiver(this, createFilter());
			registered = true;
		}
	}
}
