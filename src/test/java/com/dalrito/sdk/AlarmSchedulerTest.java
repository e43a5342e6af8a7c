package com.dalrito.sdk;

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
public class AlarmSchedulerTest {

    static ScheduledAlarm alarmOf(SdkHost host, StatusCode code) {
        for (ScheduledAlarm alarm : shadowOf(host.app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            final Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getIntExtra("MC", 0) == code.getCode()) {
                assertEquals(SdkService.class.getName(), intent.getComponent().getClassName());
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void schedulesOnceAndRepeatingAndKeepsTheirState() {
        final SdkHost host = new SdkHost();
        final long now = SystemClock.elapsedRealtime();
        final StatusCode once = StatusCode.REPORT_QUEUE;
        final StatusCode repeating = StatusCode.SYNC_TASK;
        assertFalse(AlarmScheduler.hasStoredState(host.app, once));
        AlarmScheduler.scheduleOnce(host.app, once, 5000);
        AlarmScheduler.scheduleRepeating(host.app, repeating, 1000, 60000, AlarmManager.ELAPSED_REALTIME);

        final ScheduledAlarm single = alarmOf(host, once);
        assertEquals(now + 5000, single.getTriggerAtMs());
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, single.getType());
        assertEquals(once, AlarmScheduler.fromIntent(shadowOf(single.operation).getSavedIntent()));
        final ScheduledAlarm periodic = alarmOf(host, repeating);
        assertEquals(now + 1000, periodic.getTriggerAtMs());
        assertEquals(60000, periodic.getIntervalMs());
        assertEquals(AlarmManager.ELAPSED_REALTIME, periodic.getType());
        assertTrue(AlarmScheduler.hasStoredState(host.app, once));
        assertTrue(AlarmScheduler.hasStoredState(host.app, repeating));

        AlarmScheduler.resetIfUnused(host.app, once);
        AlarmScheduler.resetIfUnused(host.app, repeating);
        assertFalse(AlarmScheduler.hasStoredState(host.app, once));
        assertTrue(AlarmScheduler.hasStoredState(host.app, repeating));
        AlarmScheduler.cancelAlarm(host.app, repeating);
        assertFalse(AlarmScheduler.hasStoredState(host.app, repeating));
        assertNull(alarmOf(host, repeating));

        final Bundle extras = new Bundle();
        extras.putString("k", "v");
        AlarmScheduler.startWork(host.app, StatusCode.CONFIG_TASK, extras);
        final Intent started = shadowOf(host.app).getNextStartedService();
        assertEquals(StatusCode.CONFIG_TASK, AlarmScheduler.fromIntent(started));
        assertEquals("v", started.getStringExtra("k"));
        assertNull(AlarmScheduler.fromIntent(new Intent()));
    }
}
