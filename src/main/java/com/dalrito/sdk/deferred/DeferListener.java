/*
 * Callbacks through which condition receivers pass received intents back and deliver or check
 * their pending triggers.
 */
package com.dalrito.sdk.deferred;

import android.content.Intent;
import android.os.Bundle;

import com.dalrito.sdk.StatusCode;

public interface DeferListener {

	public boolean check(StatusCode trigger, boolean isStart);

	public void deliver(StatusCode trigger, Bundle data);

	public void dispatch(ConditionReceiver receiver, Intent event);
	
}
