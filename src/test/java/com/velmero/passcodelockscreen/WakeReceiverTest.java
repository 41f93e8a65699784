/*
 * Checks that a broadcast receiver starts the lock service on wake broadcasts just when
 * service_enabled is true in MY_PREFS. Broadcasts are delivered on the main looper, so each send
 * is followed by idle before the started services are read.
 */
package com.velmero.passcodelockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.velmero.passcodelockscreen.services.LockService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WakeReceiverTest {
    /** With the lock on, a wake broadcast starts the lock service. */
    @Test
    public void wakeStartsLockServiceWhenLockIsOn() {
        AppHost.prefs().edit().putBoolean("service_enabled", true).commit();
        AppHost.app().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        AppHost.idle(0);
        Intent started = shadowOf(AppHost.app()).getNextStartedService();
        assertEquals(LockService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void wakeStartsNothingWhenLockIsOffOrUnset() {
        // A missing service_enabled key counts as off, tried here with the boot broadcast.
        AppHost.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppHost.idle(0);
        assertNull(shadowOf(AppHost.app()).getNextStartedService());

        // An explicit false must also start nothing, tried with the user-present broadcast.
        AppHost.prefs().edit().putBoolean("service_enabled", false).commit();
        AppHost.app().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        AppHost.idle(0);
        assertNull(shadowOf(AppHost.app()).getNextStartedService());
    }
}
