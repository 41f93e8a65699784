package com.velmero.passcodelockscreen.utils;

import android.os.Environment;

/**
 * Storage keys, source tags and file roots shared across the app.
 */
public class AppConstants {

    public static final String MY_PREFS = "MY_PREFS";
    public static final String PASSWORD = "password";
    public static final String WALLPAPER = "wallpaper";
    public static final String BTN_SHAPE = "btn_shape";

    public static final String LIST_BTN_IMG = "list_btn_img"; // Lưu tên ảnh
    public static final String LIST_BTN_IMG_SRC = "list_btn_img_src"; // Lưu nguồn gốc: assets, personal phone
    public static final String SRC_WALLPAPER = "wallpaper_src"; //Wallpaper từ assets hoặc thư viện cá nhân
    public static final String SRC_BUTTON = "button_src"; // Button style từ assets hoặc thư viện cá nhân
    /**
     * Utils.getDrawable compares the source ignoring case, and any value other than SRC_PERSONAL
     * is read from assets.
     */
    public static final String SRC_ASSETS = "assets";
    public static final String SRC_PERSONAL = "personal";

    public static final int SELECT_FILE = 1;

    public static final String TYPE_BUTTON = "button";
    public static final String TYPE_WALLPAPER = "wallpaper";

    /**
     * Both roots are built once, at class load, from external storage. Utils.getDrawable picks one
     * by TYPE_BUTTON or TYPE_WALLPAPER.
     */
    public static final String PATH_WALLPAPER_ROOT = Environment.getExternalStorageDirectory().toString() + "/Pictures/LockScreen/wallpaper/";
    public static final String PATH_BUTTON_ROOT = Environment.getExternalStorageDirectory().toString() + "/Pictures/LockScreen/button/";
}
