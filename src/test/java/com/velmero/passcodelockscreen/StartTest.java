/*
 * Launches the app from its launcher intent and checks the first-run seeding: passcode 1234, the
 * round mask, ten logo_0 button images from assets, and the wallpaper and button folders on disk.
 * It then checks that HomeActivity hands off to the settings screen and finishes.
 */
package com.velmero.passcodelockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;

import com.velmero.passcodelockscreen.activities.HomeActivity;
import com.velmero.passcodelockscreen.activities.MainPreferenceActivity;
import com.velmero.passcodelockscreen.utils.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /** The launcher starts HomeActivity, which seeds the defaults and opens the settings. */
    @Test
    public void launcherStartsHomeWhichSeedsDefaultsAndOpensSettings() throws Exception {
        Activity home = AppHost.launch();

        assertTrue(home instanceof HomeActivity);
        SharedPreferences prefs = AppHost.prefs();
        assertEquals("1234", prefs.getString("password", ""));
        assertEquals(R.drawable.round_select, prefs.getInt("btn_shape", 0));
        // Each list holds ten colon-separated entries, one per digit, hence the first entry
        // followed by {9} repeats.
        assertTrue(prefs.getString("list_btn_img", "").matches("button/logo_0\\.png(:button/logo_0\\.png){9}"));
        assertTrue(prefs.getString("list_btn_img_src", "").matches("assets(:assets){9}"));
        assertTrue(new File(AppConstants.PATH_WALLPAPER_ROOT).isDirectory());
        assertTrue(new File(AppConstants.PATH_BUTTON_ROOT).isDirectory());
        assertEquals(MainPreferenceActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // HomeActivity finishes itself, so back from the settings does not return to it.
        assertTrue(home.isFinishing());
    }
}
