package com.dalrito.sdk.triggers;

import android.content.Intent;

import com.dalrito.sdk.ErrorCode;

public interface TriggerListener
{
    // Called when triggered.
    public void onTriggered(BroadcastTrigger trigger, Intent intent);

    public boolean handleEvent(ErrorCode type, boolean informLinkEngine);
}
