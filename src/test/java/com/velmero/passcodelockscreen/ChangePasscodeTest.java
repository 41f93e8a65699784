/*
 * Drives the change-passcode screen through its three fields and OK button, checking the toast it
 * shows, the password in MY_PREFS and whether the screen finishes. The @Before opens the screen
 * from the settings and keeps the settings in a field, so one test can then turn the lock on and
 * prove that the overlay accepts the new passcode.
 */
package com.velmero.passcodelockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.velmero.passcodelockscreen.activities.MainPreferenceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangePasscodeTest {
    private MainPreferenceActivity settings;
    private Activity screen;

    @Before
    public void openScreen() throws Exception {
        settings = AppHost.startApp();
        AppHost.clickPreference(settings, "change_passcode");
        screen = AppHost.startNext(settings);
    }

    private void submit(String oldPass, String newPass, String reenter) {
        ((EditText) screen.findViewById(R.id.id_old_passcode)).setText(oldPass);
        ((EditText) screen.findViewById(R.id.id_new_passcode)).setText(newPass);
        ((EditText) screen.findViewById(R.id.id_reenter_new_passcode)).setText(reenter);
        screen.findViewById(R.id.id_btn_ok).performClick();
    }

    private void assertRefused(int toast) {
        // Each refusal must leave the seeded 1234 stored and the screen open, so the next submit
        // in the same test starts from the same state.
        assertEquals(screen.getString(toast), ShadowToast.getTextOfLatestToast());
        assertEquals("1234", AppHost.prefs().getString("password", ""));
        assertFalse(screen.isFinishing());
    }

    /** The default hint shows, a right change is stored, and the lock then takes only the new passcode. */
    @Test
    public void changedPasscodeIsTheOnlyOneThatUnlocks() {
        // Runs the looper so the hint toast, shown after the screen opens, can be read.
        AppHost.idle(0);
        assertEquals(screen.getString(R.string.toast_default_passcode), ShadowToast.getTextOfLatestToast());

        submit("1234", "5678", "5678");
        assertEquals("5678", AppHost.prefs().getString("password", ""));
        assertEquals(screen.getString(R.string.toast_success_change_passcode), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());

        AppHost.lockOn(settings);
        // 1234 must be refused and leave the overlay up, and then 5678 must take it down. The 400
        // ms idle lets the check and any clearing delay run before the next entry.
        for (String entry : new String[]{"1234", "5678"}) {
            assertNotNull(entry + " met a lock screen", AppHost.overlay());
            AppHost.type(entry);
            AppHost.idle(400);
        }
        assertNull(AppHost.overlay());
    }

    @Test
    public void defaultPasscodeChangesWhenNoneIsStored() {
        // With no password stored, 1234 is still accepted as the old passcode.
        AppHost.prefs().edit().remove("password").commit();
        submit("1234", "5678", "5678");
        assertEquals("5678", AppHost.prefs().getString("password", ""));
    }

    @Test
    public void eachRefusalTellsWhyAndKeepsThePasscode() {
        // Each case breaks just one rule, so each toast is tied to one check.
        submit("", "5678", "5678");
        assertRefused(R.string.toast_blank_old_passcode);
        submit("1234", "", "5678");
        assertRefused(R.string.toast_blank_new_passcode);
        submit("1234", "5678", "");
        assertRefused(R.string.toast_blank_reenter_new_passcode);
        submit("4321", "5678", "5678");
        assertRefused(R.string.toast_invalid_old_passcode);
        submit("1234", "5678", "5679");
        assertRefused(R.string.toast_invalid_new_passcode);
    }
}
