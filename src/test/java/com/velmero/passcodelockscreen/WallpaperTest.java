/*
 * Robolectric tests of the wallpaper flow: choosing a bundled wallpaper from the pager screen, or
 * picking an image through the gallery, then checking the "wallpaper" and "wallpaper_src"
 * preferences, the success toast and the lock overlay's image. Gallery is registered under the
 * "media" authority, so the app's query for the picked content URI returns one DATA column
 * pointing at Gallery.picked. Each gallery test must set that field before pickFromGallery runs.
 * assertLockShows is the shared final check for the lock overlay.
 */
package com.velmero.passcodelockscreen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.velmero.passcodelockscreen.activities.MainPreferenceActivity;
import com.velmero.passcodelockscreen.utils.AppConstants;
import com.velmero.passcodelockscreen.utils.AssetsLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    /** The device's media store: one picked image, whose DATA column gives its file. */
    public static class Gallery extends ContentProvider {
        /**
         * query reads this on every call, and null gives an empty cursor, which stands for a pick
         * with no matching row. Because the field is static, it keeps its value between tests, so
         * each test that picks sets it first.
         */
        static File picked;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            if (picked != null) {
                cursor.addRow(new Object[]{picked.getAbsolutePath()});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Turns the lock on and checks that its wallpaper is the given image. */
    private static void assertLockShows(MainPreferenceActivity settings, InputStream image) throws Exception {
        AppHost.lockOn(settings);
        ImageView wallpaper = AppHost.overlay().findViewById(R.id.id_iv_wallpaper);
        // The cast assumes the overlay holds a BitmapDrawable, so any other drawable fails the
        // test with a ClassCastException rather than an assertion.
        Bitmap shown = ((BitmapDrawable) wallpaper.getDrawable()).getBitmap();
        // Only pixel (5, 5) is compared. This shows that the right image was loaded but not how it
        // was scaled, and both bitmaps must be at least 6 by 6 or getPixel throws.
        assertEquals(BitmapFactory.decodeStream(image).getPixel(5, 5), shown.getPixel(5, 5));
        image.close();
    }

    /** The page shown in the pager becomes the wallpaper, and the lock screen shows it. */
    @Test
    public void bundledWallpaperIsStoredAndShown() throws Exception {
        MainPreferenceActivity settings = AppHost.startApp();
        AppHost.clickPreference(settings, "change_background");
        Activity screen = AppHost.startNext(settings);
        ViewPager pager = screen.findViewById(R.id.pager);
        String[] bundled = screen.getAssets().list("wallpaper");
        // The pager must offer exactly one page per file in the assets' wallpaper folder.
        assertEquals(bundled.length, pager.getAdapter().getCount());

        // Page 1 rather than 0 shows that the stored value follows the current page and not just
        // the first one, which needs at least two bundled wallpapers.
        pager.setCurrentItem(1);
        screen.findViewById(R.id.btn_setwallpaper).performClick();

        // A bundled wallpaper is stored as "wallpaper/" plus its file name, with the source
        // "assets". A gallery pick uses "personal" instead.
        assertEquals("wallpaper/" + bundled[1], AppHost.prefs().getString("wallpaper", ""));
        assertEquals("assets", AppHost.prefs().getString("wallpaper_src", ""));
        assertEquals(screen.getString(R.string.toast_success_change_wallpaper), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertLockShows(settings, screen.getAssets().open("wallpaper/" + bundled[1]));
    }

    @Test
    public void assetsLoaderFallsBackToTheAppName() {
        assertEquals(AppHost.app().getString(R.string.app_name), AssetsLoader.getInstance(AppHost.app()).getAppName());
    }

    /** Opens the settings and picks Gallery.picked from the gallery that they ask for. */
    private static MainPreferenceActivity pickFromGallery() throws Exception {
        // This registers Gallery for the same authority as the result URI below, so the settings'
        // lookup of that URI reaches Gallery.query.
        Robolectric.setupContentProvider(Gallery.class, "media");
        MainPreferenceActivity settings = AppHost.startApp();
        AppHost.clickPreference(settings, "gallery_background");
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        // The settings start a chooser for a result, and the actual pick intent travels inside it
        // as EXTRA_INTENT.
        Intent pick = request.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The id 7 in the URI has no effect, because Gallery.query returns the same row for any
        // URI.
        shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        return settings;
    }

    /** A pick with no row, or whose file can't be read, keeps the wallpaper and toasts no success. */
    @Test
    public void unreadablePickKeepsTheWallpaper() throws Exception {
        // null gives a cursor with no rows, and a relative path that does not exist gives a row
        // whose file cannot be opened.
        for (File picked : new File[]{null, new File("missing.jpg")}) {
            Gallery.picked = picked;
            pickFromGallery();
            assertEquals("", AppHost.prefs().getString("wallpaper_src", ""));
            // A null latest toast means that no toast of any kind was shown, not only that the
            // success toast was absent.
            assertNull(ShadowToast.getLatestToast());
        }
    }

    /** A gallery pick is copied into the wallpaper folder, stored and shown by the lock screen. */
    @Test
    public void galleryWallpaperIsCopiedStoredAndShown() throws Exception {
        // A real file filled with a bundled asset, so that it decodes as an image and its bytes
        // can be compared after the copy.
        Gallery.picked = File.createTempFile("picked", ".jpg");
        try (InputStream in = AppHost.app().getAssets().open("wallpaper/a014.jpg")) {
            Files.copy(in, Gallery.picked.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        MainPreferenceActivity settings = pickFromGallery();

        String stored = AppHost.prefs().getString("wallpaper", "");
        assertEquals("personal", AppHost.prefs().getString("wallpaper_src", ""));
        // The stored value is resolved against PATH_WALLPAPER_ROOT, and the copy there must match
        // the picked file byte for byte.
        assertArrayEquals(Files.readAllBytes(Gallery.picked.toPath()),
                Files.readAllBytes(new File(AppConstants.PATH_WALLPAPER_ROOT, stored).toPath()));
        assertEquals(settings.getString(R.string.toast_success_change_wallpaper), ShadowToast.getTextOfLatestToast());
        assertLockShows(settings, new FileInputStream(Gallery.picked));
    }
}
