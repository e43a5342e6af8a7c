package com.dalrito.sdk.triggers;

import android.content.Intent;

import com.dalrito.sdk.StatusCode;

public interface TriggerListener
{
    // Called when triggered.
    public void onTriggered(BroadcastTrigger trigger, Intent intent);

    public boolean handleEvent(StatusCode type, boolean informLinkEngine);
}
