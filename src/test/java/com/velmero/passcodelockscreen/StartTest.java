package com.velmero.passcodelockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.velmero.passcodelockscreen.activities.MainPreferenceActivity;
import com.velmero.passcodelockscreen.utils.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /** Job 1: the manifest's launcher entry starts HomeActivity, which seeds defaults and opens the settings. */
    @Test
    public void launcherStartsHomeWhichSeedsDefaultsAndOpensSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity home = Robolectric.buildActivity(launcher, launch).setup().get();

        SharedPreferences prefs = app.getSharedPreferences("MY_PREFS", Context.MODE_PRIVATE);
        assertEquals("1234", prefs.getString("password", ""));
        assertEquals(R.drawable.round_select, prefs.getInt("btn_shape", 0));
        assertEquals(10, prefs.getString("list_btn_img", "").split(":").length);
        assertTrue(prefs.getString("list_btn_img_src", "").matches("assets(:assets){9}"));
        assertTrue(new File(AppConstants.PATH_WALLPAPER_ROOT).isDirectory());
        assertTrue(new File(AppConstants.PATH_BUTTON_ROOT).isDirectory());
        assertEquals(MainPreferenceActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }
}
