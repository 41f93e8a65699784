/*
 * Covers the settings screen: which preferences it shows, the colour of its action bar, the
 * screens each preference opens, the lock checkbox and its icon, how the checkbox is restored on
 * reopening, and the launcher shortcut broadcasts. The lock state lives in MY_PREFS. The checkbox
 * test toggles it twice and follows the service start and stop that the app queues. The reopen
 * test gives MY_PREFS and the default preferences opposite values to show which one the screen
 * reads.
 */
package com.velmero.passcodelockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;

import com.velmero.passcodelockscreen.activities.ChangeButtonImageActivity;
import com.velmero.passcodelockscreen.activities.ChangePasscodeActivity;
import com.velmero.passcodelockscreen.activities.HomeActivity;
import com.velmero.passcodelockscreen.activities.ImageAppActivity;
import com.velmero.passcodelockscreen.activities.MainPreferenceActivity;
import com.velmero.passcodelockscreen.services.LockService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /** The settings screen lists its preferences, colours its action bar and opens each screen. */
    @Test
    public void settingsShowsPreferencesAndOpensEachScreen() throws Exception {
        MainPreferenceActivity settings = AppHost.startApp();

        for (String key : new String[]{"service_enabled", "change_passcode", "change_background", "gallery_background", "button_image"}) {
            // The key is passed as the message, so a failure names the missing preference.
            assertNotNull(key, settings.findPreference(key));
        }
        // The action bar container is a framework view, so its id is found by name in the android
        // package.
        int barId = Resources.getSystem().getIdentifier("action_bar_container", "id", "android");
        // Its private mBackground field holds the ColorDrawable set for the bar.
        ColorDrawable bar = ReflectionHelpers.getField(settings.getWindow().getDecorView().findViewById(barId), "mBackground");
        assertEquals(settings.getResources().getColor(R.color.ColorPrimary), bar.getColor());

        AppHost.clickPreference(settings, "change_passcode");
        // Each click queues one start, and getNextStartedActivity consumes it, so the next check
        // sees only the next click's start.
        assertEquals(ChangePasscodeActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        AppHost.clickPreference(settings, "change_background");
        assertEquals(ImageAppActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        AppHost.clickPreference(settings, "button_image");
        assertEquals(ChangeButtonImageActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    /** The checkbox turns the lock service, and with it the lock screen, on and off. */
    @Test
    public void checkboxTurnsLockOnAndOff() throws Exception {
        MainPreferenceActivity settings = AppHost.startApp();
        CheckBoxPreference box = (CheckBoxPreference) settings.findPreference("service_enabled");

        AppHost.clickPreference(settings, "service_enabled");
        assertTrue(AppHost.prefs().getBoolean("service_enabled", false));
        assertEquals(R.drawable.icon_lock, shadowOf(box.getIcon()).getCreatedFromResId());
        // Turning the box on only queues the service start; runStartedService builds and runs the
        // service so the overlay comes up.
        ServiceController<LockService> service = AppHost.runStartedService();
        assertNotNull(AppHost.overlay());
        // is_showed being true tracks that the overlay is up.
        assertTrue(AppHost.prefs().getBoolean("is_showed", false));

        AppHost.clickPreference(settings, "service_enabled");
        assertFalse(AppHost.prefs().getBoolean("service_enabled", true));
        assertFalse(AppHost.prefs().getBoolean("is_showed", true));
        assertEquals(R.drawable.icon_lock_open, shadowOf(box.getIcon()).getCreatedFromResId());
        // Turning the box off asks Android to stop the service. The test then destroys the service
        // itself, because a recorded stop does not run onDestroy.
        Intent stopped = shadowOf(AppHost.app()).getNextStoppedService();
        assertEquals(LockService.class.getName(), stopped.getComponent().getClassName());
        service.destroy();
        AppHost.idle(0);
        assertNull(AppHost.overlay());
    }

    /** With the lock on in MY_PREFS, a new settings screen shows the box checked. */
    @Test
    public void reopenedSettingsShowsLockOn() throws Exception {
        AppHost.prefs().edit().putBoolean("service_enabled", true).commit();
        // The default preferences get the opposite value, so a checked box can come only from
        // MY_PREFS.
        PreferenceManager.getDefaultSharedPreferences(AppHost.app()).edit().putBoolean("service_enabled", false).commit();

        MainPreferenceActivity settings = AppHost.startApp();

        CheckBoxPreference box = (CheckBoxPreference) settings.findPreference("service_enabled");
        assertTrue(box.isChecked());
        assertEquals(R.drawable.icon_lock, shadowOf(box.getIcon()).getCreatedFromResId());
    }

    /** The Screen Off shortcut is offered to and taken back from the launcher. */
    @Test
    public void screenOffShortcutIsInstalledAndRemoved() throws Exception {
        MainPreferenceActivity settings = AppHost.startApp();

        // createShortcut and removeShortcut are called directly, not through a preference.
        settings.createShortcut();
        List<Intent> sent = shadowOf(AppHost.app()).getBroadcastIntents();
        // Just the last broadcast sent is checked, since others may come before it.
        Intent install = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        assertEquals("Screen Off", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent target = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(HomeActivity.class.getName(), target.getComponent().getClassName());

        settings.removeShortcut();
        sent = shadowOf(AppHost.app()).getBroadcastIntents();
        Intent uninstall = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.UNINSTALL_SHORTCUT", uninstall.getAction());
        assertEquals("Screen Off", uninstall.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertEquals(settings.getString(R.string.disableAdmin_success), ShadowToast.getTextOfLatestToast());
    }
}
