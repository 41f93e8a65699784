/*
 * Shows a full-screen passcode overlay through NextsWindowManager and removes it once the stored
 * code is typed. onCreate builds the view tree once from activity_lock, looks up the ten digit
 * buttons, their shaped images and their labels, and applies the stored wallpaper, button images
 * and shape from MY_PREFS. Each onStartCommand rebinds the key listeners and shows the overlay
 * only while is_showed is false. Digit presses append to hintPassword and schedule checkPassword
 * 80 ms later. A match hides the overlay and stops the service, while a wrong four-digit entry
 * vibrates, shakes the dots and clears.
 */
package com.velmero.passcodelockscreen.services;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmero.passcodelockscreen.R;
import com.velmero.passcodelockscreen.utils.AppConstants;
import com.velmero.passcodelockscreen.utils.NextsWindowManager;
import com.velmero.passcodelockscreen.utils.ViewHolder;
import com.github.siyamed.shapeimageview.mask.PorterShapeImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import vn.nexts.manager.core.SupManager;

public class LockService extends Service {

    private String myPrefs = "MY_PREFS";
    private NextsWindowManager nextsWindowManager;
    private SharedPreferences myPreferences;
    private Context context;
    /**
     * Upper bound on typed digits; appendHintPass drops any press beyond it, and checkPassword
     * rejects only at exactly this length.
     */
    private int lengthOfPass = 4;
    /**
     * Count of typed digits, kept equal to hintPassword.length() by appendHintPass, the delete
     * handlers and resetHintPass.
     */
    private int lengthOfHintPass = 0;
    private StringBuilder hintPassword;
    private ViewGroup viewGroup;
    private ImageView ivDotPass1, ivDotPass2, ivDotPass3, ivDotPass4;
    /**
     * The six lists are index-aligned: position i in each id list and in its view list is digit i,
     * and listIdTV adds the delete label at index 10.
     */
    private List<Integer> listIdLayout;
    private List<RelativeLayout> listNumberRL;
    private List<Integer> listIdPSIV;
    private List<PorterShapeImageView> listNumberPSIV;
    private List<Integer> listIdTV;
    private List<TextView> listNumberTV;

    /**
     * Posted 220 ms after a wrong entry to clear the entry and empty every dot.
     */
    private Runnable hintPassRunnable = new Runnable() {
        @Override
        public void run() {
            resetHintPass();
            showHintPass(lengthOfHintPass);
        }
    };
    /**
     * One shared instance; each digit press posts it again, so every press gets its own check
     * against the entry as it stands when the check runs.
     */
    private Runnable checkPassRunnable = new Runnable() {
        @Override
        public void run() {
            checkPassword();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        init(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleShowingLS();
        // The system may recreate the service after killing it, with no guarantee that
        // onStartCommand is called again.
        return START_STICKY_COMPATIBILITY;
    }

    @Override
    public void onDestroy() {
        // hideView failures are only printed, so the is_showed reset below still runs.
        try {
            if (nextsWindowManager != null)
                nextsWindowManager.hideView();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The overlay is down, so the next start must show it again.
        myPreferences.edit().putBoolean("is_showed", false).commit();
        super.onDestroy();
    }

    private void resetHintPass() {
        // Creates a new builder rather than clearing the old one; the dots are not redrawn here,
        // so callers follow with showHintPass where needed.
        hintPassword = new StringBuilder();
        lengthOfHintPass = 0;
    }

    /**
     * Unlocks only when a non-empty stored password equals the entry, ignoring case. A missing
     * password is the default "1234". An empty stored password never unlocks, so every four-digit
     * entry then shakes and clears. Entries shorter than four digits do nothing here.
     */
    private void checkPassword() {
        // Example: with the default "1234", typing 1, 2, 3, 5 misses the first branch and, at
        // length 4, takes the second.
        String password = myPreferences.getString("password", "1234");
        Log.d("GP", "ps");
        if (!password.equalsIgnoreCase("") && hintPassword.toString().equalsIgnoreCase(password)) {
            showLockScreen(false);
            resetHintPass();
        } else if (hintPassword.length() == lengthOfPass && !hintPassword.toString().equalsIgnoreCase(password)) {
            ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200);
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.shake);
            ViewHolder.getView(viewGroup, R.id.lout_dot).startAnimation(animation);
            new android.os.Handler().postDelayed(hintPassRunnable, 220);
        }
    }


    private void handlePassword() {
        // Defers the check by 80 ms on the calling thread's looper; the digit is already appended
        // by then, so checkPassword sees the full entry.
        new android.os.Handler().postDelayed(checkPassRunnable, 80);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void handleShowingLS() {
        try {
            // A missing flag means not shown; a start while the overlay is already shown only
            // rebinds the listeners.
            boolean isShowed = myPreferences.getBoolean("is_showed", false);
            Log.i("ROBIN", String.valueOf(isShowed));
            // Runs on every start; setOnClickListener replaces the previous listener, so repeated
            // starts don't stack handlers.
            handleListener();
            if (!isShowed) {
                showLockScreen(true);
            }
        } catch (Exception e) {
            Log.e("UnlockReceiver", e.getMessage());
            showLockScreen(false);
        }
    }

    private void init(Context context) {
        this.context = context;
        myPreferences = this.context.getSharedPreferences(myPrefs, Context.MODE_PRIVATE);

        // Built on the application context, with full-screen mode set before any showView.
        nextsWindowManager = new NextsWindowManager(this.context.getApplicationContext());
        nextsWindowManager.setIsFullScreen(true);

        LayoutInflater li = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout relativeLayout = new RelativeLayout(this.context.getApplicationContext());
        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        // With a non-null root, inflate attaches activity_lock to relativeLayout and returns that
        // wrapper, so viewGroup is the RelativeLayout holding the layout.
        viewGroup = (ViewGroup) li.inflate(R.layout.activity_lock, relativeLayout);

        hintPassword = new StringBuilder();
        initDotPass();
        initLockWallpaper();

        // Order matters: each view list is filled from its id list, and initImageLayout and
        // initShape need listNumberPSIV already filled.
        initListIdLayout();
        initListLayout();
        initListIdPSIV();
        initListPSIV();
        initImageLayout();
        initShape();

        initListIdTV();
        initListTV();

        // A failure while starting SupManager is printed and doesn't stop the lock screen from
        // being built.
        try {
            SupManager.getInstance(getApplicationContext()).startService();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initLockWallpaper() {
        ImageView ivLockWallpaper = (ImageView) ViewHolder.getView(viewGroup, R.id.id_iv_wallpaper);
        // Both keys default to empty; only a non-empty wallpaper name changes the image, otherwise
        // the layout's own image stays.
        String wallpaperPath = myPreferences.getString("wallpaper", "");
        String wallpaperPathSource = myPreferences.getString("wallpaper_src", "");
        Drawable drawable;
        try {
            if (!wallpaperPath.equalsIgnoreCase("")) {
                // The source chooses between the personal folder and the app assets; see
                // getDrawable.
                drawable = getDrawable(wallpaperPathSource, wallpaperPath, "wallpaper");
                ivLockWallpaper.setImageDrawable(drawable);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void initDotPass() {
        ivDotPass1 = (ImageView) ViewHolder.getView(viewGroup, R.id.imgpass1);
        ivDotPass2 = (ImageView) ViewHolder.getView(viewGroup, R.id.imgpass2);
        ivDotPass3 = (ImageView) ViewHolder.getView(viewGroup, R.id.imgpass3);
        ivDotPass4 = (ImageView) ViewHolder.getView(viewGroup, R.id.imgpass4);
    }

    private void initListIdLayout() {
        listIdLayout = new ArrayList<>();
        // Added in digit order, so index i is the button for digit i.
        listIdLayout.add(R.id.zero_btn);
        listIdLayout.add(R.id.one_btn);
        listIdLayout.add(R.id.two_btn);
        listIdLayout.add(R.id.three_btn);
        listIdLayout.add(R.id.four_btn);
        listIdLayout.add(R.id.five_btn);
        listIdLayout.add(R.id.six_btn);
        listIdLayout.add(R.id.seven_btn);
        listIdLayout.add(R.id.eight_btn);
        listIdLayout.add(R.id.nine_btn);
    }

    private void initListLayout() {
        listNumberRL = new ArrayList<>();
        for (int i = 0; i < listIdLayout.size(); i++) {
            listNumberRL.add((RelativeLayout) ViewHolder.getView(viewGroup, listIdLayout.get(i)));
        }
    }

    private void initListIdPSIV() {
        listIdPSIV = new ArrayList<>();
        listIdPSIV.add(R.id.zero_image);
        listIdPSIV.add(R.id.one_image);
        listIdPSIV.add(R.id.two_image);
        listIdPSIV.add(R.id.three_image);
        listIdPSIV.add(R.id.four_image);
        listIdPSIV.add(R.id.five_image);
        listIdPSIV.add(R.id.six_image);
        listIdPSIV.add(R.id.seven_image);
        listIdPSIV.add(R.id.eight_image);
        listIdPSIV.add(R.id.nine_image);
    }

    private void initListPSIV() {
        listNumberPSIV = new ArrayList<>();
        for (int i = 0; i < listIdPSIV.size(); i++) {
            listNumberPSIV.add((PorterShapeImageView) ViewHolder.getView(viewGroup, listIdPSIV.get(i)));
        }
    }

    private void initShape() {
        // btn_shape stores a drawable resource id and defaults to round_select; one Drawable
        // instance is given to all ten shaped images.
        Drawable drawable = context.getResources()
                .getDrawable(myPreferences.getInt("btn_shape", R.drawable.round_select));
        for (int i = 0; i < listNumberPSIV.size(); i++) {
            listNumberPSIV.get(i).setSiShape(drawable);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initImageLayout() {
        // init sets myPreferences before this runs, so the fallback only matters if this method is
        // called on its own.
        if (myPreferences == null) {
            myPreferences = context.getSharedPreferences(myPrefs, Context.MODE_PRIVATE);
        }
        String btnImgPath = myPreferences.getString("list_btn_img", "");
        String btnImgSrc = myPreferences.getString("list_btn_img_src", "");
        Drawable drawable;
        if (!btnImgPath.equalsIgnoreCase("") && !btnImgSrc.equalsIgnoreCase("")) {
            // Both values are colon-separated lists whose entry i names the image and the source
            // for digit i, e.g. ten names split from "a.png:b.png:...".
            String[] listBtnImgPath = btnImgPath.split(":");
            String[] listBtnImgSrc = btnImgSrc.split(":");
            // With fewer than ten names, every button keeps its layout image.
            if (listBtnImgPath.length >= 10) {
                try {
                    for (int i = 0; i < listBtnImgPath.length; i++) {
                        Log.d("GP", "button " + listBtnImgSrc[i]);
                        drawable = getDrawable(listBtnImgSrc[i], listBtnImgPath[i], "button");
                        listNumberPSIV.get(i).setImageDrawable(drawable);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void initListIdTV() {
        listIdTV = new ArrayList<>();
        listIdTV.add(R.id.txt_num0);
        listIdTV.add(R.id.txt_num1);
        listIdTV.add(R.id.txt_num2);
        listIdTV.add(R.id.txt_num3);
        listIdTV.add(R.id.txt_num4);
        listIdTV.add(R.id.txt_num5);
        listIdTV.add(R.id.txt_num6);
        listIdTV.add(R.id.txt_num7);
        listIdTV.add(R.id.txt_num8);
        listIdTV.add(R.id.txt_num9);
        // The delete label is the last entry; handleListener finds it at size() - 1, which is 10.
        listIdTV.add(R.id.delete_btn);
    }

    private void initListTV() {
        listNumberTV = new ArrayList<>();
        for (int i = 0; i < listIdTV.size(); i++) {
            listNumberTV.add((TextView) ViewHolder.getView(viewGroup, listIdTV.get(i)));
        }
    }

    private void handleListener() {
        for (int i = 0; i < listNumberRL.size(); i++) {
            // Captured per iteration, so button i appends the text of i; index 7 appends "7".
            String digit = String.valueOf(i);
            listNumberRL.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    appendHintPass(digit);
                    handlePassword();
                }
            });
        }

        int backBtnPos = listNumberTV.size() - 1;

        listNumberTV.get(backBtnPos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens at zero; otherwise the last digit is dropped and the dots are
                // redrawn, so 3 typed digits become 2 filled dots.
                if (lengthOfHintPass > 0) {
                    lengthOfHintPass--;
                    hintPassword.deleteCharAt(hintPassword.length() - 1);
                    showHintPass(lengthOfHintPass);
                }
            }
        });

        listNumberTV.get(backBtnPos).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                resetHintPass();
                showHintPass(lengthOfHintPass);
                // Returning false leaves the press unconsumed, so a click may follow on release;
                // with the count now zero, that delete click does nothing.
                return false;
            }
        });
    }

    private void showTextNumber(int mode) {
        // Applies the same visibility to every label, the delete label included.
        for (int i = 0; i < listNumberTV.size(); i++) {
            listNumberTV.get(i).setVisibility(mode);
        }
    }


    private void showDotPass(int number) {
        // Fills the first number dots and empties the rest; 0, or any value outside 1 to 4,
        // empties all four.
        switch (number) {
            case 1:
                ivDotPass1.setImageResource(R.drawable.feelnumber);
                ivDotPass2.setImageResource(R.drawable.openpass);
                ivDotPass3.setImageResource(R.drawable.openpass);
                ivDotPass4.setImageResource(R.drawable.openpass);
                break;
            case 2:
                ivDotPass1.setImageResource(R.drawable.feelnumber);
                ivDotPass2.setImageResource(R.drawable.feelnumber);
                ivDotPass3.setImageResource(R.drawable.openpass);
                ivDotPass4.setImageResource(R.drawable.openpass);
                break;
            case 3:
                ivDotPass1.setImageResource(R.drawable.feelnumber);
                ivDotPass2.setImageResource(R.drawable.feelnumber);
                ivDotPass3.setImageResource(R.drawable.feelnumber);
                ivDotPass4.setImageResource(R.drawable.openpass);
                break;
            case 4:
                ivDotPass1.setImageResource(R.drawable.feelnumber);
                ivDotPass2.setImageResource(R.drawable.feelnumber);
                ivDotPass3.setImageResource(R.drawable.feelnumber);
                ivDotPass4.setImageResource(R.drawable.feelnumber);
                break;
            default:
                ivDotPass1.setImageResource(R.drawable.openpass);
                ivDotPass2.setImageResource(R.drawable.openpass);
                ivDotPass3.setImageResource(R.drawable.openpass);
                ivDotPass4.setImageResource(R.drawable.openpass);
                break;
        }
    }

    private void showHintPass(int number) {
        showDotPass(number);
        // The labels are hidden while the entry is empty and shown once a digit is typed.
        if (number > 0) {
            showTextNumber(View.VISIBLE);
        } else {
            showTextNumber(View.GONE);
        }
    }

    private void appendHintPass(String character) {
        // Increments first and undoes it past the limit: at 4 digits, a fifth press goes to 5,
        // fails the test and returns to 4 without appending.
        lengthOfHintPass++;
        if (lengthOfHintPass <= lengthOfPass) {
            // The dots are redrawn before the digit is appended; both happen before the delayed
            // check runs.
            showHintPass(lengthOfHintPass);
            hintPassword.append(character);
        } else {
            lengthOfHintPass--;
        }
    }

    /**
     * Shows or hides the overlay; every call ends by storing isShowed as is_showed.
     */
    public void showLockScreen(boolean isShowed) {
        // show or hide (true = SHOW)
        if (isShowed) {
            nextsWindowManager.showView(viewGroup);
        } else {
            try {
                nextsWindowManager.hideView();
                if (viewGroup != null) {
                    viewGroup.removeAllViews();
                }
                resetHintPass();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                // stopSelf only requests the stop; onDestroy runs later, hides the view again and
                // also writes is_showed as false.
                stopSelf();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // save state of LockScreen - isShowed
        SharedPreferences.Editor editor = myPreferences.edit();
        editor.putBoolean("is_showed", isShowed);
        // commit writes synchronously, so the flag is stored before the method returns.
        editor.commit();
    }

    private Drawable getDrawable(String source, String fileName, String type) throws IOException {
        String folder;
        Drawable drawable;
        Bitmap bitmap;
        // Only the "personal" source reads from storage; any other source, or a personal folder
        // that doesn't exist, falls through to the app assets under the same file name.
        if (source.equalsIgnoreCase("personal")) {
            folder = AppConstants.PATH_BUTTON_ROOT;
            // Types other than "wallpaper" use the button folder.
            if (type.equalsIgnoreCase("button")) {
                folder = AppConstants.PATH_BUTTON_ROOT;
            } else if (type.equalsIgnoreCase("wallpaper")) {
                folder = AppConstants.PATH_WALLPAPER_ROOT;
            }
            File path = new File(folder);
            if (path.exists()) {
                // The file is looked up as folder, separator, then fileName.
                bitmap = BitmapFactory.decodeFile(path.getPath() + File.separator + fileName);
                drawable = new BitmapDrawable(context.getResources(), bitmap);
                return drawable;
            }
        }
        // Throws IOException if no asset has that name; callers catch it and keep their current
        // image.
        InputStream ims = context.getAssets().open(fileName);
        drawable = Drawable.createFromStream(ims, null);
        ims.close();
        return drawable;
    }
}
