/*
 * Checks the digit-button screen end to end: choosing a mask shape, cropping a picked photo into
 * one digit's image, going back from the crop, resetting, and how stored image lists are applied.
 * Each test opens the screen through the settings and keeps the settings activity in a field, so
 * lockOn can later bring the lock screen up. What the digits show there is then compared with what
 * the button screen stored in MY_PREFS. Masks are checked through each digit view's private shape
 * field, and images through the resource or bitmap each drawable came from.
 */
package com.velmero.passcodelockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.velmero.passcodelockscreen.activities.ChangeButtonImageActivity;
import com.velmero.passcodelockscreen.activities.CropImageActivity;
import com.velmero.passcodelockscreen.activities.MainPreferenceActivity;
import com.velmero.passcodelockscreen.utils.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ButtonImageTest {
    /**
     * Digit views in the order 0 to 9; the same ids are found on the button screen and on the lock
     * overlay.
     */
    private static final int[] IMAGES = {R.id.zero_image, R.id.one_image, R.id.two_image, R.id.three_image, R.id.four_image,
            R.id.five_image, R.id.six_image, R.id.seven_image, R.id.eight_image, R.id.nine_image};

    private MainPreferenceActivity settings;

    private Activity openButtonScreen() throws Exception {
        settings = AppHost.startApp();
        AppHost.clickPreference(settings, "button_image");
        return AppHost.startNext(settings);
    }

    /** The resource that each digit image shows, or with shapes, the mask that each one draws within. */
    private static void assertDigits(View root, int resource, boolean shapes) {
        for (int id : IMAGES) {
            ImageView digit = root.findViewById(id);
            Drawable drawable = shapes ? ReflectionHelpers.getField(digit, "shape") : digit.getDrawable();
            assertEquals(resource, shadowOf(drawable).getCreatedFromResId());
        }
    }

    /** Each shape button stores its mask and puts it on the ten digits and the lock screen. */
    @Test
    public void shapeButtonsMaskTheDigits() throws Exception {
        Activity screen = openButtonScreen();
        int[][] shapes = {{R.id.btn_round, R.drawable.round_select}, {R.id.btn_diamond, R.drawable.diamond_select},
                {R.id.btn_hexagon, R.drawable.hexagon_select}, {R.id.btn_octogon, R.drawable.octogon_select},
                {R.id.btn_heart, R.drawable.heart_select}, {R.id.btn_pentagon, R.drawable.pentagon_select},
                {R.id.btn_star, R.drawable.star_select}};
        for (int[] shape : shapes) {
            screen.findViewById(shape[0]).performClick();
            // btn_shape holds the drawable id of the chosen mask, not an index.
            assertEquals(shape[1], AppHost.prefs().getInt("btn_shape", 0));
            assertDigits(screen.getWindow().getDecorView(), shape[1], true);
        }
        AppHost.lockOn(settings);
        // The star is the last shape clicked, so the lock screen must take up the stored choice.
        assertDigits(AppHost.overlay(), R.drawable.star_select, true);
    }

    /** Taps digit three, picks a 240 x 400 image in the gallery, and returns the crop screen that opens. */
    private Activity cropForDigitThree(Activity screen) throws Exception {
        File picked = File.createTempFile("picked", ".jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A bundled wallpaper is written to a temp file so the gallery result can point at a
            // real file URI.
            BitmapFactory.decodeStream(screen.getAssets().open("wallpaper/a013.jpg")).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        screen.findViewById(R.id.three_image).performClick();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        // The pick for digit three must carry request code 3, which the result below answers.
        assertEquals(3, request.requestCode);
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Receiving the result should finish the button screen and queue the crop screen, which
        // startNext then builds.
        assertTrue(screen.isFinishing());
        return AppHost.startNext(screen);
    }

    private static Bitmap shownBitmap(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static Bitmap cropPreview(Activity crop) {
        return ((BitmapDrawable) ReflectionHelpers.getField(crop.findViewById(R.id.cropImg), "drawable")).getBitmap();
    }

    /** A picked image is turned, cropped, saved as the digit's image and shown there and on the lock screen. */
    @Test
    public void croppedImageBecomesTheDigitImage() throws Exception {
        Activity crop = cropForDigitThree(openButtonScreen());
        assertTrue(crop instanceof CropImageActivity);
        assertEquals(240, cropPreview(crop).getWidth());
        crop.findViewById(R.id.rotate_90).performClick();
        // Rotating by 90 degrees swaps the sides, so the 240 x 400 preview becomes 400 x 240.
        assertEquals(400, cropPreview(crop).getWidth());
        assertEquals(240, cropPreview(crop).getHeight());

        crop.findViewById(R.id.btn_save).performClick();
        // The save runs on its own thread and finishes the crop screen when done.
        for (int tries = 0; tries < 250 && !crop.isFinishing(); tries++) {
            Thread.sleep(20);
        }
        // The saved crop is 74 dp square in pixels: at density 1.0 that is 74, and at 2.0 it is
        // 148.
        int size = Math.round(74 * crop.getResources().getDisplayMetrics().density);
        // Both lists are colon-separated with one entry per digit from 0 to 9, so index 3 is digit
        // three, while digit two keeps its seeded path.
        String[] paths = AppHost.prefs().getString("list_btn_img", "").split(":");
        assertEquals("personal", AppHost.prefs().getString("list_btn_img_src", "").split(":")[3]);
        assertEquals("button/logo_0.png", paths[2]);
        // The stored path is taken relative to PATH_BUTTON_ROOT.
        Bitmap saved = BitmapFactory.decodeFile(new File(AppConstants.PATH_BUTTON_ROOT, paths[3]).getPath());
        assertEquals(size, saved.getWidth());
        assertEquals(size, saved.getHeight());

        Activity back = AppHost.startNext(crop);
        assertTrue(back instanceof ChangeButtonImageActivity);
        // The crop that comes back reaches its digit through the image loader, whose options decode to RGB_565.
        ImageView digit = back.findViewById(R.id.three_image);
        // The loop moves both the real clock, for the loader's background decode, and the looper,
        // for the main-thread work that sets the bitmap.
        for (int tries = 0; tries < 250 && shownBitmap(digit).getConfig() != Bitmap.Config.RGB_565; tries++) {
            Thread.sleep(20);
            AppHost.idle(20);
        }
        assertEquals(Bitmap.Config.RGB_565, shownBitmap(digit).getConfig());
        assertEquals(size, shownBitmap(digit).getWidth());

        AppHost.lockOn(settings);
        ImageView locked = AppHost.overlay().findViewById(R.id.three_image);
        // Comparing the pixel at (9, 9) ties the lock screen's digit to the saved file without
        // needing the same bitmap object or config.
        assertEquals(saved.getPixel(9, 9), shownBitmap(locked).getPixel(9, 9));
    }

    @Test
    public void backFromCropReturnsToButtonScreen() throws Exception {
        Activity crop = cropForDigitThree(openButtonScreen());
        crop.onBackPressed();
        // Back from the crop screen is expected to start the button screen anew, since that screen
        // finished when the crop opened.
        assertEquals(ChangeButtonImageActivity.class.getName(), shadowOf(crop).getNextStartedActivity().getComponent().getClassName());
    }

    /** Reset puts logo_0 and the round mask back on all ten digits and rewrites both lists. */
    @Test
    public void resetRestoresDefaultDigits() throws Exception {
        Activity screen = openButtonScreen();
        screen.findViewById(R.id.btn_star).performClick();
        // Marks digit zero as personal so reset has a non-default source list to rewrite.
        AppHost.prefs().edit().putString("list_btn_img_src", "personal" + ":assets".repeat(9)).commit();

        screen.findViewById(R.id.btn_reset).performClick();

        assertDigits(screen.getWindow().getDecorView(), R.drawable.logo_0, false);
        assertDigits(screen.getWindow().getDecorView(), R.drawable.round_select, true);
        assertEquals(R.drawable.round_select, AppHost.prefs().getInt("btn_shape", 0));
        assertEquals("button/logo_0.png" + ":button/logo_0.png".repeat(9), AppHost.prefs().getString("list_btn_img", ""));
        assertEquals("assets" + ":assets".repeat(9), AppHost.prefs().getString("list_btn_img_src", ""));
    }

    @Test
    public void storedImagesApplyOnlyWithTenEntries() throws Exception {
        Activity screen = openButtonScreen();
        // Before the lists are changed, the digits don't show logo_0 as a resource, so the later
        // check can tell the fallback apart.
        assertNotEquals(R.drawable.logo_0, shadowOf(((ImageView) screen.findViewById(R.id.nine_image)).getDrawable()).getCreatedFromResId());

        // Three entries instead of ten make the stored lists unusable, so the recreated screen
        // must fall back to logo_0 on every digit.
        AppHost.prefs().edit().putString("list_btn_img", "a.jpg:b.jpg:c.jpg").putString("list_btn_img_src", "personal:personal:personal").commit();
        // Restarting from the same intent rebuilds the screen, so it reads the lists again.
        screen = AppHost.start(screen.getIntent());
        assertDigits(screen.getWindow().getDecorView(), R.drawable.logo_0, false);
    }
}
