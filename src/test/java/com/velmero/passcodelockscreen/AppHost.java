/*
 * Lets the tests drive the app as a user and a device would. Activities are built from the intents
 * the app itself records, and preferences are clicked through their list. The lock service the app
 * queues is run, and the lock overlay is found among the windows added to the WindowManager and
 * tapped. Helpers build on each other: startApp follows launch to the next started activity, and
 * lockOn clicks the checkbox and then runs the service it queued. type and overlay need that
 * overlay to be up.
 */
package com.velmero.passcodelockscreen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.velmero.passcodelockscreen.activities.MainPreferenceActivity;
import com.velmero.passcodelockscreen.services.LockService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

/** Plays the device for the tests: starts what the app asks to start, as Android would. */
final class AppHost {
    private AppHost() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return app().getSharedPreferences("MY_PREFS", Context.MODE_PRIVATE);
    }

    /** Starts the launcher activity that the manifest names. */
    static Activity launch() throws Exception {
        return start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
    }

    /** Starts the app and returns the settings screen that HomeActivity opens. */
    static MainPreferenceActivity startApp() throws Exception {
        return (MainPreferenceActivity) startNext(launch());
    }

    @SuppressWarnings("unchecked")
    static Activity start(Intent intent) throws Exception {
        // Loading the class by name lets any recorded intent be replayed; an intent with no
        // explicit component fails here.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup takes the activity through create, start, post-create, resume and visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Activity startNext(Activity from) throws Exception {
        // getNextStartedActivity also removes the intent it returns, so each call follows one
        // start.
        return start(shadowOf(from).getNextStartedActivity());
    }

    static void clickPreference(PreferenceActivity activity, String key) {
        ListView list = activity.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
                // Clicking the list row runs the screen's own preference handling; idle then lets
                // any posted work settle.
                list.performItemClick(null, i, i);
                idle(0);
                return;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    /** Checks the lock on in the settings and runs the lock service that this starts. */
    static ServiceController<LockService> lockOn(PreferenceActivity settings) {
        clickPreference(settings, "service_enabled");
        return runStartedService();
    }

    /** Runs the service that the app last asked to start. */
    static ServiceController<LockService> runStartedService() {
        Intent intent = shadowOf(app()).getNextStartedService();
        assertEquals(LockService.class.getName(), intent.getComponent().getClassName());
        // Start id 1 with no flags, as on a first start.
        ServiceController<LockService> service = Robolectric.buildService(LockService.class, intent).create().startCommand(0, 1);
        idle(0);
        return service;
    }

    /** The lock screen's overlay, or null when none is up. */
    static View overlay() {
        WindowManager windowManager = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            // The lock overlay is told apart from other added windows by its dot row.
            if (view.findViewById(R.id.lout_dot) != null) {
                return view;
            }
        }
        return null;
    }

    /** Taps the given digits on the lock screen's overlay. */
    static void type(String digits) {
        int[] buttons = {R.id.zero_btn, R.id.one_btn, R.id.two_btn, R.id.three_btn, R.id.four_btn,
                R.id.five_btn, R.id.six_btn, R.id.seven_btn, R.id.eight_btn, R.id.nine_btn};
        for (char digit : digits.toCharArray()) {
            // Each digit indexes the button table by its offset from '0', so characters other than
            // 0 to 9 fail. The overlay is looked up afresh on each tap.
            overlay().findViewById(buttons[digit - '0']).performClick();
        }
    }

    static void idle(long millis) {
        // Zero still runs tasks that are already due; larger values move the paused clock on so
        // delayed posts run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
