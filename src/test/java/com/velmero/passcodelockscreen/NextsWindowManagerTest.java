/*
 * Checks that NextsWindowManager applies focus, translucency and layout changes to a window it has
 * already added, and that a hide followed at once by a show leaves the window attached. The live
 * attributes are read through the ViewRootImpl of the added view's root rather than from the
 * manager's own state.
 */
package com.velmero.passcodelockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.velmero.passcodelockscreen.utils.NextsWindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NextsWindowManagerTest {
    /** Focus, format and size changes reach the added window, and a show right after a hide keeps it up. */
    @Test
    public void changesReachTheWindowThatIsUp() {
        NextsWindowManager manager = new NextsWindowManager(AppHost.app(), false);
        View content = new TextView(AppHost.app());
        manager.showView(content);
        AppHost.idle(0);
        View window = content.getRootView();

        manager.setFocus(false);
        manager.setTranslucent(true);
        AppHost.idle(0);
        WindowManager.LayoutParams shown = window.getViewRootImpl().mWindowAttributes;
        assertTrue((shown.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0);
        assertEquals(0, shown.format);

        // reloadLayout(true) must make both the window and its content fill the parent.
        manager.reloadLayout(true);
        AppHost.idle(0);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, window.getViewRootImpl().mWindowAttributes.width);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, content.getLayoutParams().width);

        manager.hideView();
        manager.showView(content);
        AppHost.idle(0);
        // Hide and show happen within one looper pass, so a queued removal must not win over the
        // show.
        assertTrue(window.isAttachedToWindow());
    }
}
