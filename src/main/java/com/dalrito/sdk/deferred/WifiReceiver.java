/*
 * Defers triggers until Wi-Fi is connected, plugging a Wi-Fi check into the timed queue and
 * counter logic TimedReceiver keeps in PendingStore. isSatisfied polls Wi-Fi state on demand,
 * while TimedReceiver.onMatched passes each network state broadcast to shouldHandle to start or
 * stop the hold counter.
 */
package com.dalrito.sdk.deferred;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.dalrito.sdk.StatusCode;

public class WifiReceiver extends TimedReceiver {

	public WifiReceiver(final Context context, final DeferListener listener) {
		
		super(context, listener, StatusCode.WIFI_START, StatusCode.WIFI_STOP);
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
			final NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			return wifi != null && wifi.isConnected();
		}
		// Without the network state permission the Wi-Fi state cannot be read, so the condition
		// counts as held and TimedReceiver.schedule tries to deliver at once.
		return true;
	}

	/* (non-Javadoc)
	 * @see com.dalrito.sdk.deferred.ConditionReceiver#getTypeId()
	 */
	@Override
	public int getTypeId() {
	
		return 6;
	}

	/* (non-Javadoc)
	 * @see com.dalrito.sdk.deferred.ConditionReceiver#createFilter()
	 */
	@Override
	protected IntentFilter createFilter() {
	
		return new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
	}

	/* (non-Javadoc)
	 * @see com.dalrito.sdk.deferred.TimedReceiver#shouldHandle(boolean, android.content.Intent)
	 */
	@Override
	protected boolean shouldHandle(boolean isSatisfied, Intent event) {
		
		// The earlier state is ignored: only the broadcast's own network info decides, and a
		// missing extra counts as disconnected.
		return ConnectivityReceiver.isConnected(event);
	}

}
