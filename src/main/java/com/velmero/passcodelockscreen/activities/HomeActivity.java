/*
 * Launch activity that seeds MY_PREFS with first-run defaults and makes sure the wallpaper and
 * button directories exist. It then starts a background service through a third-party manager,
 * forwards at once to MainPreferenceActivity and finishes.
 */
package com.velmero.passcodelockscreen.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.velmero.passcodelockscreen.R;
import com.velmero.passcodelockscreen.utils.AppConstants;

import java.io.File;

import vn.nexts.manager.core.SupManager;

public class HomeActivity extends ActionBarActivity {
    private String myPrefs = "MY_PREFS";
    private SharedPreferences mySharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        init(this);
        // Any failure from the manager is logged and does not block the forward to settings.
        try {
            SupManager supManager = SupManager.getInstance(getApplicationContext());
            supManager.startService();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(HomeActivity.this, MainPreferenceActivity.class);
        startActivity(intent);
        finish();
    }

    private void init(Context context) {
        mySharedPreferences = context.getSharedPreferences(myPrefs, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        // Builds ten slots: passes 0 to 8 append "button/logo_0.png:" and pass 9 appends the last
        // entry without a separator, giving ten paths matched by ten "assets" tags.
        if (mySharedPreferences.getString("list_btn_img", "").equalsIgnoreCase("")) {
            String paths = "";
            String sources = "";

            for (int i = 0; i <= 9; i++) {
                if (i == 9) {
                    paths = paths + "button/logo_0.png";
                    sources = sources + "assets";
                    break;
                }
                paths = paths + "button/logo_0.png" + ":";
                sources = sources + "assets" + ":";
            }
            editor.putString("list_btn_img", paths);
            editor.putString("list_btn_img_src", sources);
        }

        File wallpaperDir = new File(AppConstants.PATH_WALLPAPER_ROOT);
        if (!wallpaperDir.exists())
            wallpaperDir.mkdirs();

        File buttonDir = new File(AppConstants.PATH_BUTTON_ROOT);
        if (!buttonDir.exists())
            buttonDir.mkdirs();


        // This single apply also writes the button lists queued above, because both use the same
        // editor.
        if (mySharedPreferences.getString("password", "").equals("")) {
            editor.putString("password", "1234");
            // Stores a drawable resource ID, not a name, as the default button shape.
            editor.putInt("btn_shape", R.drawable.round_select);
            editor.apply();
        }
    }
}
