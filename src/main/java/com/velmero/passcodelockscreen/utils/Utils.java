/*
 * Static helpers that report network connectivity, pick a random loading placeholder, and load a
 * drawable either from a folder on external storage or from the app's assets.
 */
package com.velmero.passcodelockscreen.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velmero.passcodelockscreen.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class Utils {
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which counts as offline; a
        // network that is still connecting counts as online.
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    public static int randomBackground() {
        int[] listDrawables = {R.drawable.loading1, R.drawable.loading2,
                R.drawable.loading3,R.drawable.loading5,
                R.drawable.loading6,R.drawable.loading7,
                R.drawable.loading8,R.drawable.loading9};

        Random randomGenerator = new Random();
        // nextInt(8) gives an index from 0 to 7, so each of the eight drawables is equally likely.
        int idx = randomGenerator.nextInt(listDrawables.length);
        return listDrawables[idx];
    }

    /**
     * Get drawable from assets or personal directory
     * @throws IOException
     */
    public static Drawable getDrawable(Context context, String source, String fileName,String type) throws IOException {
        //if source from personal (wallpaper or button), get bitmap
        Drawable d = null;
        // The source comparison ignores case. Any other source, or a personal folder that does not
        // exist, falls through to the assets lookup below.
        if (source.equalsIgnoreCase(AppConstants.SRC_PERSONAL)) {
            // The button folder is the default when type matches neither constant.
            String folder = AppConstants.PATH_BUTTON_ROOT;
            if (AppConstants.TYPE_BUTTON.equals(type)) {
                folder = AppConstants.PATH_BUTTON_ROOT;
            } else if (AppConstants.TYPE_WALLPAPER.equals(type)) {
                folder = AppConstants.PATH_WALLPAPER_ROOT;
            }
            File path = new File(folder);
            if (path.exists()) {

                // decodeFile returns null for a missing or unreadable file, and that null is still
                // wrapped in a drawable and returned.
                Bitmap bitmap = BitmapFactory.decodeFile(path.getPath() + File.separator + fileName);
                d = new BitmapDrawable(context.getResources(), bitmap);
                return d;
            }
        }
        // Opens fileName from the root of the assets; a missing asset throws IOException to the
        // caller.
        InputStream ims = context.getAssets().open(fileName);
        Drawable drawable = Drawable.createFromStream(ims, null);
        ims.close();
        return drawable;
    }
}
