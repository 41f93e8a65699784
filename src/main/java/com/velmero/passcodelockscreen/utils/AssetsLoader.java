/*
 * Reads bundled app assets and a few named settings through one shared instance that holds the
 * AssetManager of the first context it was given. Image getters build a path under the assets
 * folder and pass it to getBitmapFromAsset, which decodes it. Errors are printed and become a null
 * bitmap rather than being thrown. The setting getters read from an in-memory Properties object
 * and fall back to a default value.
 */
package com.velmero.passcodelockscreen.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velmero.passcodelockscreen.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Properties;

public class AssetsLoader {
    private AssetManager assetManager;
    private static AssetsLoader instance;
    private Context context;

    private AssetsLoader(Context context) {
        this.context = context;
        assetManager = context.getAssets();
    }

    /**
     * The context passed on the first call is kept, and contexts passed on later calls are
     * ignored.
     */
    public static AssetsLoader getInstance(Context context) {
        if (instance == null) {
            instance = new AssetsLoader(context);
        }
        return instance;
    }

    /**
     * Starts empty; the getters below read keys from it and return their defaults when a key is
     * absent.
     */
    private Properties props = new Properties();

    public String getAppName() {
        String appName = "";
        try {
            appName = props.getProperty("app_name", context.getString(R.string.app_name));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return appName;
    }

    public String getType() {
        String appType = "";
        try {
            appType = props.getProperty("app_type", context.getString(R.string.app_name));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return appType;
    }

    /**
     * A value that is not a valid long, such as "abc", makes parseLong throw, and the swallowed
     * exception leaves the result at 0.
     */
    public long getPartner() {
        long partner = 0;
        try {
            partner = Long.parseLong(props.getProperty("p", "0"));
        } catch (Exception e) {
        }
        return partner;
    }

    public Bitmap getAvatar() {
        Bitmap bitmap = null;
        try {
            // An empty folder makes fileNames[0] throw, which is caught, so the method returns
            // null.
            String[] fileNames = assetManager.list("images/avatar");
            String file = fileNames[0];

            bitmap = getBitmapFromAsset("images/avatar/" + file);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return bitmap;
    }

    public Bitmap getScreen() {
        Bitmap bitmap = null;
        try {
            bitmap = getBitmapFromAsset("wallpaper/a012.jpg");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Appends bare file names to the caller's list without clearing it; each name can be passed to
     * getWallpaper, which adds the wallpaper/ prefix back.
     */
    public void getListWallpaper(List<String> items) {
        try {
            String[] fileList = assetManager.list("wallpaper");
            for (int i = 0; i < fileList.length; i++) {
                items.add(fileList[i]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Bitmap getWallpaper(String file) {
        Bitmap bitmap = null;
        try {
            bitmap = getBitmapFromAsset("wallpaper/" + file);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return bitmap;
    }

    public Bitmap getBitmapFromAsset(String strName) {
        InputStream istr = null;
        try {
            istr = assetManager.open(strName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Decodes the full image at its original size; a stream that is not a readable image gives
        // null.
        Bitmap bitmap = BitmapFactory.decodeStream(istr);
        try {
            istr.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Copies in 1024-byte chunks until read returns -1 at end of stream; neither stream is closed
     * or flushed here.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
