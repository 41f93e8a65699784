/*
 * Settings screen for the lock screen. The preference framework stores the "service_enabled"
 * checkbox in the default preferences. A change listener copies that value into MY_PREFS, starts
 * or stops LockService and swaps the checkbox icon. Other entries open the passcode, bundled
 * wallpaper and button image screens, or launch a gallery picker. A picked image is copied into
 * the wallpaper directory and recorded in MY_PREFS with source "personal". onResume reads MY_PREFS
 * again so that an enabled service shows as checked after returning.
 */
package com.velmero.passcodelockscreen.activities;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.velmero.passcodelockscreen.R;
import com.velmero.passcodelockscreen.services.LockService;
import com.velmero.passcodelockscreen.utils.AppConstants;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class MainPreferenceActivity extends PreferenceActivity {
    /**
     * Name of the app's own preference file, separate from the default preferences that back the
     * checkbox.
     */
    public static String myPrefs = "MY_PREFS";
    private SharedPreferences myPreferences;
    private Intent myIntent;
    /**
     * Static, so it holds the checkbox of the most recently created instance; onCreate and
     * onResume both reassign it.
     */
    private static CheckBoxPreference checkBoxPreference;
    int mode = Context.MODE_PRIVATE;
    ComponentName componentName;
    private Context context;
    private DevicePolicyManager devicePolicyManager;

    /**
     * Saves the enabled flag with a synchronous commit, shows the locked icon and starts
     * LockService through myIntent, which onCreate must have built first.
     */
    private void enableService() {
        myPreferences = getSharedPreferences(myPrefs, mode);
        SharedPreferences.Editor editor = myPreferences.edit();
        editor.putBoolean("service_enabled", true);
        editor.commit();
        checkBoxPreference.setIcon(R.drawable.icon_lock);
        startService(myIntent);
    }

    /**
     * Also clears "is_showed" in MY_PREFS before stopping the service, and switches the icon to
     * the open lock.
     */
    private void disableService() {
        myPreferences = getSharedPreferences(myPrefs, mode);
        SharedPreferences.Editor editor = myPreferences.edit();
        editor.putBoolean("service_enabled", false);
        editor.putBoolean("is_showed", false);
        editor.commit();
        checkBoxPreference.setIcon(R.drawable.icon_lock_open);
        stopService(myIntent);
    }

    /**
     * Registered on the default preferences in onCreate and removed in onDestroy; it acts only on
     * the "service_enabled" key, read with false as the default.
     */
    SharedPreferences.OnSharedPreferenceChangeListener serviceEnabledListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (key.equals("service_enabled")) {
                boolean serviceState = sharedPreferences.getBoolean(key, false);
                if (serviceState) {
                    Log.i("Listener", "enable Service");
                    enableService();
                } else {
                    Log.i("Listener", "disable Service");
                    disableService();
                }

            }
        }
    };

    /**
     * Asks the launcher by broadcast to add a "Screen Off" shortcut that opens HomeActivity with
     * the "turn_off" extra; "duplicate" set to true lets repeated calls add more copies.
     */
    public final void createShortcut() {
        Intent shortcutIntent = new Intent(getApplicationContext(), HomeActivity.class);
        shortcutIntent.putExtra("turn_off", "turn_off");
        shortcutIntent.setAction(Intent.ACTION_MAIN);

        Intent addIntent = new Intent();
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Screen Off");
        addIntent.putExtra("duplicate", true);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(getApplicationContext(),
                        R.drawable.turn_off));
        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        getApplicationContext().sendBroadcast(addIntent);
    }

    /**
     * The uninstall broadcast carries the same target intent and name as createShortcut so the
     * launcher can match the shortcut to remove; the toast uses context, which onCreate sets.
     */
    public final void removeShortcut() {
        Intent shortcutIntent = new Intent(getApplicationContext(), HomeActivity.class);
        shortcutIntent.putExtra("turn_off", "turn_off");
        shortcutIntent.setAction(Intent.ACTION_MAIN);

        Intent addIntent = new Intent();
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Screen Off");
        addIntent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
        getApplicationContext().sendBroadcast(addIntent);
        Toast.makeText(this, context.getString(R.string.disableAdmin_success), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_preference);
        addPreferencesFromResource(R.xml.preferences);

        context = this;
        // Registered before the checkbox is set below, so that setChecked in this method also
        // reaches the listener.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(serviceEnabledListener);

        checkBoxPreference = (CheckBoxPreference) findPreference("service_enabled");

        myPreferences = getSharedPreferences(myPrefs, mode);

        myIntent = new Intent(MainPreferenceActivity.this, LockService.class);


        // The saved state comes from MY_PREFS, not from the checkbox's own storage.
        boolean serviceState = myPreferences.getBoolean("service_enabled", false);
        if (serviceState) {
            Log.i("enable", "Service set true");
            // setChecked saves to the default preferences; if that changes the stored value, the
            // listener calls enableService in addition to the direct call below.
            checkBoxPreference.setChecked(true);
            enableService();
        }

        //  Change Password
        Preference preference = findPreference("change_passcode");
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(MainPreferenceActivity.this, ChangePasscodeActivity.class);
                startActivity(intent);
                return true;
            }
        });

        //  Change Wallpaper
        Preference wallPref = findPreference("change_background");
        wallPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                Intent intent = new Intent(MainPreferenceActivity.this, ImageAppActivity.class);
                startActivity(intent);
                return true;
            }
        });

        //  Change button image
        Preference buttonPref = findPreference("button_image");
        buttonPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                Intent intent = new Intent(MainPreferenceActivity.this, ChangeButtonImageActivity.class);
                startActivity(intent);
                return true;
            }
        });

        final Preference galleryBGPref = findPreference("gallery_background");
        // Get Image from gallery
        galleryBGPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                // Picks from external images, wrapped in a chooser so the user selects which app
                // supplies the image.
                Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");

                // The same request code is the one onActivityResult checks for.
                startActivityForResult(Intent.createChooser(intent, "Select File"), AppConstants.SELECT_FILE);
                return true;
            }
        });

        getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.ColorPrimary)));
    }

    /**
     * Resolves the picked content URI to a file path through the MediaStore DATA column, then
     * copies that file; any exception from the query or the copy is logged and skips the success
     * toast.
     */
    private void onSelectFromGalleryResult(Intent intent) {
        Uri selectedImageUri = intent.getData();

        String[] projection = {MediaStore.MediaColumns.DATA};
        try {
            Cursor cursor = managedQuery(selectedImageUri, projection, null, null,
                    null);
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            cursor.moveToFirst();

            String selectedImagePath = cursor.getString(column_index);
            saveFile(selectedImagePath);
            Toast.makeText(this, R.string.toast_success_change_wallpaper, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies srcFileName into the wallpaper directory under a new name made of the current time in
     * milliseconds plus ".jpg".
     */
    private void saveFile(String srcFileName) throws IOException {
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        Log.d("DEVLOG", "source:" + srcFileName);
        int maxBufferSize = 1024;
        String desFileName = System.currentTimeMillis() + ".jpg";
        File desFile = new File(AppConstants.PATH_WALLPAPER_ROOT, desFileName);
        try {
            // A failure to create the file here is only logged; the copy below opens the path on
            // its own.
            desFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String desDirName = desFile.getAbsolutePath();
        Log.d("DEVLOG", "des:" + desDirName);
        try {

            bis = new BufferedInputStream(new FileInputStream(srcFileName));
            bos = new BufferedOutputStream(new FileOutputStream(desDirName, false));
            byte[] buf = new byte[maxBufferSize];
            int len;
            // Copies in 1024-byte chunks until read returns -1 at the end of the stream; each
            // write passes only len bytes, so a short last chunk is not padded.
            while ((len = bis.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }

            // Preferences are updated only after the loop ends without an exception, and only the
            // file name is stored, not the full path.
            SharedPreferences myPreferences = this.getSharedPreferences("MY_PREFS", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = myPreferences.edit();
            editor.putString("wallpaper", desFileName);
            editor.putString("wallpaper_src", "personal");
            editor.commit();

        } catch (IOException e) {
            e.printStackTrace();
            // Rethrown so the caller shows no success toast.
            throw e;
        } finally {
            // Both streams are closed whether or not the copy succeeded; an error while closing is
            // logged and does not replace an exception already thrown.
            try {
                if (bis != null)
                    bis.close();
                if (bos != null)
                    bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes are ignored.
        if (resultCode == RESULT_OK && requestCode == AppConstants.SELECT_FILE) {
            onSelectFromGalleryResult(data);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops a destroyed instance from still receiving preference changes.
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(serviceEnabledListener);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // get service_enabled status
        myPreferences = getSharedPreferences(myPrefs, mode);
        boolean serviceState = myPreferences.getBoolean("service_enabled", false);
        if (serviceState) {
            // Finds the checkbox again before updating it, since the static field may hold another
            // instance's preference; only the enabled case is applied, and a false flag leaves the
            // checkbox as it is.
            checkBoxPreference = (CheckBoxPreference) findPreference("service_enabled");
            checkBoxPreference.setChecked(true);
            checkBoxPreference.setIcon(R.drawable.icon_lock);
        }

    }
}
