package com.dalrito.sdk.deferred;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalrito.sdk.StatusCode;
import com.dalrito.sdk.util.Log;
import com.dalrito.sdk.util.Logger;

import java.util.Iterator;
import java.util.List;

public class ConnectivityReceiver extends ConditionReceiver {

	public ConnectivityReceiver(final Context context, final DeferListener listener) {
		
		super(context, listener, StatusCode.CONNECTIVITY_START, StatusCode.CONNECTIVITY_STOP);
	}

	public static boolean isConnected(final Intent intent) {
	
		final NetworkInfo network = (NetworkInfo)
				intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
		return (network != null) && network.isConnected();
	}
	
	/**
	 * <p>Schedule the trigger to be delivered as soon as there is an established
	 * connection. Scheduled triggers are stored into the {@link PendingStore}; a trigger
	 * that is already pending is not queued again.</p>
	 * 
	 * @param trigger The trigger to schedule.
	 * @return <code>true</code> if the trigger is pending, <code>false</code> if a
	 * 		connection is already established.
	 */
	public boolean isStartPending(final StatusCode trigger) {
		
		return schedule(startId, trigger);
	}
	
	/**
	 * Schedule the trigger to be checked as soon as there is an established
	 * connection. Scheduled triggers are stored into the {@link PendingStore}.
	 * @param trigger The trigger to schedule.
	 * @return <code>true</code> if the trigger is pending, <code>false</code> if a
	 * 		connection is already established.
	 */
	public boolean isStopPending(final StatusCode trigger) {
		
		return schedule(stopId, trigger);
	}

	/* (non-Javadoc)
	 * @see com.dalrito.sdk.deferred.ConditionReceiver#onConditionChanged(boolean, long)
	 */
	@Override
	public void onConditionChanged(boolean isSatisfied, long updateTime) {

		if (!hasPending())
			return;
		
		if (isSatisfied())
			dispatchPending();
		else
			registerReceiver();
	}
	
	/* (non-Javadoc)
	 * @see com.dalrito.sdk.deferred.ConditionReceiver#isSatisfied()
	 */
	@Override
	public boolean isSatisfied() {
	
		if ((context.getPackageManager().checkPermission(Manifest.permission.ACCESS_NETWORK_STATE,
				context.getPackageName()) == PackageManager.PERMISSION_GRANTED)) {
			
			final ConnectivityManager manager =
					(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			final NetworkInfo network = manager.getActiveNetworkInfo();
			return (network != null) && network.isConnected();
		}
		return true;
	}
	
	/* (non-Javadoc)
	 * @see com.dalrito.sdk.deferred.ConditionReceiver#onMatched(android.content.Intent)
	 */
	@Override
	public void onMatched(Intent event) {
		
		if (isConnected(event)) {
			unregisterReceiver();
			dispatchPending();
		}
	}
	
	/* (non-Javadoc)
	 * @see com.dalrito.sdk.deferred.ConditionReceiver#getTypeId()
	 */
	@Override
	public int getTypeId() {
	
		return 4;
	}
	
	/* (non-Javadoc)
	 * @see com.dalrito.sdk.deferred.ConditionReceiver#createFilter()
	 */
	@Override
	protected IntentFilter createFilter() {
		
		return new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
	}	

	private boolean schedule(int receiverId, StatusCode trigger) {
		
		if (isSatisfied())
			return false;
		
		Logger.log(4, 66, trigger.getTag());
		
		final PendingStore pending = PendingStore.getInstance(context);
		if (pending.hasTrigger(receiverId, trigger))
			return true;
		if (!hasPending())
			registerReceiver();
		pending.insert(receiverId, trigger, 0, 0, 0);
		return true;
	}

	private void dispatchPending() {
		
		final PendingStore pendings = PendingStore.getInstance(context);
		final List scheduled = pendings.getAllPending(startId);
		for (Iterator s = scheduled.iterator(); s.hasNext();) {
			
			final PendingEntry trigger = (PendingEntry) s.next();
			Log.debug(4, 9, trigger.getTrigger().getTag());
			
			listener.deliver(trigger.getTrigger(), null);
			pendings.remove(trigger);
		}
		
		final List cancels = pendings.getAllPending(stopId);
		for (Iterator c = cancels.iterator(); c.hasNext();) {
			
			final PendingEntry entry = (PendingEntry) c.next();
			Log.debug(4, 9, entry.getTrigger().getTag());
			
			listener.check(entry.getTrigger(), false);
			pendings.remove(entry);
		}
	}

	private boolean hasPending() {
		
		final PendingStore pending = PendingStore.getInstance(context);
		return pending.hasPending(startId) || pending.hasPending(stopId);
	}

}
