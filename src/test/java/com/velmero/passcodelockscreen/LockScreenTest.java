/*
 * Exercises the lock overlay that the lock service puts up. Entering digits fills four dots, and
 * four right digits remove the overlay, clear is_showed and stop the service. Wrong digits
 * vibrate, shake the dot row and clear the entry. Each test starts from a fresh app with the lock
 * turned on through the settings, so the seeded passcode 1234 is in force unless a test removes
 * it. Dots are read by the resource each ImageView was created from.
 */
package com.velmero.passcodelockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.velmero.passcodelockscreen.services.LockService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    /**
     * The four dot views, one per passcode digit, in entry order.
     */
    private static final int[] DOTS = {R.id.imgpass1, R.id.imgpass2, R.id.imgpass3, R.id.imgpass4};

    private ServiceController<LockService> service;
    private View overlay;

    /** Turns the lock on from the settings screen and runs the service that it starts. */
    @Before
    public void lockOn() throws Exception {
        service = AppHost.lockOn(AppHost.startApp());
        overlay = AppHost.overlay();
        assertNotNull(overlay);
    }

    private int filledDots() {
        int filled = 0;
        for (int dot : DOTS) {
            int shown = shadowOf(((ImageView) overlay.findViewById(dot)).getDrawable()).getCreatedFromResId();
            if (shown == R.drawable.feelnumber) {
                filled++;
            } else {
                // A dot that is not filled must show the open drawable; any other resource fails
                // the test rather than counting as empty.
                assertEquals(R.drawable.openpass, shown);
            }
        }
        return filled;
    }

    /** The stored passcode takes the overlay down and stops the service. */
    @Test
    public void storedPasscodeUnlocks() {
        WindowManager.LayoutParams window = (WindowManager.LayoutParams) overlay.getLayoutParams();
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, window.width);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, window.height);
        // The delete button stays hidden until a digit is entered.
        assertEquals(View.GONE, overlay.findViewById(R.id.delete_btn).getVisibility());
        AppHost.type("12");
        assertEquals(2, filledDots());
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.txt_num5).getVisibility());
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.delete_btn).getVisibility());

        AppHost.type("34");
        // Idling 100 ms lets any delayed work after the fourth digit run before the overlay is
        // checked.
        AppHost.idle(100);

        assertNull(AppHost.overlay());
        assertFalse(AppHost.prefs().getBoolean("is_showed", true));
        // isStoppedBySelf shows the service ended itself through stopSelf rather than being
        // stopped from outside.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void missingPasscodeIsTheDefault() {
        AppHost.prefs().edit().remove("password").commit();
        AppHost.type("1234");
        AppHost.idle(100);
        assertNull(AppHost.overlay());
    }

    /** A service ended from outside, as Android may do, takes the overlay down and shows it on its next start. */
    @Test
    public void nextStartAfterDestroyShowsTheLockAgain() {
        service.destroy();
        AppHost.idle(0);
        assertNull(AppHost.overlay());
        // The new instance is built without an intent, so bringing the lock back must depend only
        // on the service starting.
        Robolectric.buildService(LockService.class).create().startCommand(0, 1);
        AppHost.idle(0);
        assertNotNull(AppHost.overlay());
    }

    @Test
    public void wrongPasscodeVibratesShakesAndClearsTheDots() {
        AppHost.type("4321");
        AppHost.idle(100);
        Vibrator vibrator = (Vibrator) AppHost.app().getSystemService(Context.VIBRATOR_SERVICE);
        // The 100 ms idle reaches the vibration and the shake; the further 300 ms, 400 in all,
        // reaches the reset of the dots and the delete button.
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
        assertFalse(shadowOf((View) overlay.findViewById(R.id.lout_dot)).getAnimations().isEmpty());

        AppHost.idle(300);
        assertEquals(0, filledDots());
        assertEquals(View.GONE, overlay.findViewById(R.id.delete_btn).getVisibility());
        assertNotNull(AppHost.overlay());
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void fifthDigitIsIgnored() {
        AppHost.type("12345");
        // Once four dots are filled further taps are dropped, so 1234 still unlocks.
        assertEquals(4, filledDots());
        AppHost.idle(100);
        assertNull(AppHost.overlay());
    }

    @Test
    public void deleteRemovesTheLastDigit() {
        View delete = overlay.findViewById(R.id.delete_btn);
        AppHost.type("123");
        delete.performClick();
        // Delete removes just the last digit, leaving 1 and 2, so typing 34 completes 1234.
        assertEquals(2, filledDots());
        AppHost.type("34");
        AppHost.idle(100);
        assertNull("1 2 3 4 after the delete unlocks", AppHost.overlay());
    }

    @Test
    public void longPressOnDeleteClearsTheEntry() {
        AppHost.type("987");
        overlay.findViewById(R.id.delete_btn).performLongClick();
        assertEquals(0, filledDots());
        assertEquals(View.GONE, overlay.findViewById(R.id.txt_num1).getVisibility());
        // After the long press the whole entry is gone, so 1234 typed fresh unlocks.
        AppHost.type("1234");
        AppHost.idle(100);
        assertNull(AppHost.overlay());
    }
}
