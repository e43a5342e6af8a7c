package com.dalrito.sdk;

import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {

    @Test
    public void appStartedStoresTheStartEvent() {
        final SdkHost host = new SdkHost();
        assertTrue(SdkAgent.appStarted(host.app, "key"));
        host.settle();

        final Cursor c = AppEventDatabase.getInstance(host.app, DatabaseKind.EVENTS)
                .getReadableDatabase().rawQuery("SELECT d FROM AE3", null);
        boolean found = false;
        while (c.moveToNext()) {
            found |= c.getString(0).contains("__APP_STARTED__");
        }
        c.close();
        assertTrue(found);
    }
}
