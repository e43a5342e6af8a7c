package com.dalrito.sdk;

import static com.dalrito.sdk.AlarmSchedulerTest.alarmOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class SdkSchedulerTest {

    @Test
    public void schedulesOnceAndRepeatingAndKeepsTheirRegistration() {
        final SdkHost host = new SdkHost();
        final long now = SystemClock.elapsedRealtime();
        final StatusCode once = StatusCode.APP_CLOSED;
        final StatusCode daily = StatusCode.DEFERRED_START;
        assertFalse(SdkScheduler.isRegistered(host.app, daily));
        SdkScheduler.scheduleDelayed(host.app, once, 30000);
        SdkScheduler.scheduleRepeating(host.app, daily, 1000, 86400000);

        final ScheduledAlarm single = alarmOf(host, once);
        assertEquals(now + 30000, single.getTriggerAtMs());
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, single.getType());
        assertEquals(once, SdkScheduler.getCommand(shadowOf(single.operation).getSavedIntent()));
        final ScheduledAlarm repeating = alarmOf(host, daily);
        assertEquals(now + 1000, repeating.getTriggerAtMs());
        assertEquals(86400000, repeating.getIntervalMs());
        assertTrue(SdkScheduler.isRegistered(host.app, once));
        assertTrue(SdkScheduler.isRegistered(host.app, daily));

        SdkScheduler.clearRegistration(host.app, once);
        SdkScheduler.clearRegistration(host.app, daily);
        assertFalse(SdkScheduler.isRegistered(host.app, once));
        assertTrue(SdkScheduler.isRegistered(host.app, daily));
        SdkScheduler.cancelScheduled(host.app, daily);
        assertFalse(SdkScheduler.isRegistered(host.app, daily));
        assertNull(alarmOf(host, daily));

        final Bundle extras = new Bundle();
        extras.putString("k", "v");
        SdkScheduler.sendCommand(host.app, StatusCode.APP_EVENT, extras);
        final Intent started = shadowOf(host.app).getNextStartedService();
        assertEquals(StatusCode.APP_EVENT, SdkScheduler.getCommand(started));
        assertEquals("v", started.getStringExtra("k"));
        assertFalse(SdkScheduler.isRegistered(host.app, StatusCode.APP_EVENT));
    }
}
