package com.dalrito.sdk.deferred;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.PowerManager;

import com.dalrito.sdk.DeviceInfo;
import com.dalrito.sdk.IntSetting;
import com.dalrito.sdk.StatusCode;

/**
 * <p>Timed receiver whose condition holds while the screen is off and the
 * device is either connected to a charger or has enough charge level.
 * The condition is evaluated again whenever the user turns the screen off,
 * turns the screen on, connects the charger, or disconnects the charger.</p>
 */
public class ScreenReceiver extends TimedReceiver {

	private IntSetting threshold;
	
	
	public ScreenReceiver(final Context context, final DeferListener listener, IntSetting threshold) {
		
		super(context, listener, StatusCode.SCREEN_START, StatusCode.SCREEN_STOP);
		this.threshold = threshold;
	}

	/* (non-Javadoc)
	 * @see com.dalrito.sdk.deferred.ConditionReceiver#isSatisfied()
	 */
	@Override
	public boolean isSatisfied() {
		
		if (!((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isScreenOn()) {
			
			final Intent battery = DeviceInfo.getBatteryIntent(context);
			if (DeviceInfo.getBatteryLevel(battery) >= threshold.getValue())
				return true;
			if (battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0)
				return true;
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see com.dalrito.sdk.deferred.ConditionReceiver#getTypeId()
	 */
	@Override
	public int getTypeId() {
	
		return 5;
	}

	/* (non-Javadoc)
	 * @see com.dalrito.sdk.deferred.TimedReceiver#shouldHandle(boolean, android.content.Intent)
	 */
	@Override
	protected boolean shouldHandle(boolean isSatisfied, final Intent event) {
		
		if (event.getAction().equals(Intent.ACTION_SCREEN_OFF)
				|| event.getAction().equals(Intent.ACTION_SCREEN_ON)
				|| event.getAction().equals(Intent.ACTION_POWER_CONNECTED)
				|| event.getAction().equals(Intent.ACTION_POWER_DISCONNECTED))
			return isSatisfied();
		return isSatisfied;
	}

	/* (non-Javadoc)
	 * @see com.dalrito.sdk.deferred.ConditionReceiver#createFilter()
	 */
	@Override
	protected IntentFilter createFilter() {
	
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_POWER_CONNECTED);
		filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
		return filter;
	}

}
