package com.velmero.passcodelockscreen;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WakeReceiverTest {
    @Test
    public void wakeStartsNothingWhenLockIsOffOrUnset() {
        AppHost.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppHost.idle(0);
        assertNull(shadowOf(AppHost.app()).getNextStartedService());

        AppHost.prefs().edit().putBoolean("service_enabled", false).commit();
        AppHost.app().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        AppHost.idle(0);
        assertNull(shadowOf(AppHost.app()).getNextStartedService());
    }
}
