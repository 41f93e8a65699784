/*
 * Lets the user choose a mask shape and a picture for each of the ten keypad digit buttons, and
 * stores the choices in the "MY_PREFS" preferences. On create it loads each digit's picture from
 * two colon-separated preference lists, then masks all ten digits with the stored shape resource.
 * Tapping a digit opens the image picker with that digit as the request code. The picked image is
 * handed to CropImageActivity and this screen finishes; it is later restarted with extras that
 * name the cropped file and the digit. The shape buttons rewrite "btn_shape", and reset rewrites
 * both lists and the shape to their defaults.
 */
package com.velmero.passcodelockscreen.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import com.velmero.passcodelockscreen.R;
import com.velmero.passcodelockscreen.utils.ImageLoader;
import com.velmero.passcodelockscreen.utils.Utils;
import com.github.siyamed.shapeimageview.mask.PorterShapeImageView;

import java.io.IOException;

public class ChangeButtonImageActivity extends Activity {
    /**
     * These point at "MY_PREFS", the same file ChangePasscodeActivity reads the passcode from. The
     * editor field is created once in onCreate and is used only by resetImageLayout; the other
     * methods open their own editors.
     */
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    private int SELECT_FILE = 1;

    /**
     * Digit buttons 0 to 9. A button's digit is also its index in both stored lists and its
     * gallery request code.
     */
    private PorterShapeImageView imvNum0;
    private PorterShapeImageView imvNum1;
    private PorterShapeImageView imvNum2;
    private PorterShapeImageView imvNum3;
    private PorterShapeImageView imvNum4;
    private PorterShapeImageView imvNum5;
    private PorterShapeImageView imvNum6;
    private PorterShapeImageView imvNum7;
    private PorterShapeImageView imvNum8;
    private PorterShapeImageView imvNum9;
    private PorterShapeImageView imv_reset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_button_image);

        imvNum0 = (PorterShapeImageView) findViewById(R.id.zero_image);
        imvNum1 = (PorterShapeImageView) findViewById(R.id.one_image);
        imvNum2 = (PorterShapeImageView) findViewById(R.id.two_image);
        imvNum3 = (PorterShapeImageView) findViewById(R.id.three_image);
        imvNum4 = (PorterShapeImageView) findViewById(R.id.four_image);
        imvNum5 = (PorterShapeImageView) findViewById(R.id.five_image);
        imvNum6 = (PorterShapeImageView) findViewById(R.id.six_image);
        imvNum7 = (PorterShapeImageView) findViewById(R.id.seven_image);
        imvNum8 = (PorterShapeImageView) findViewById(R.id.eight_image);
        imvNum9 = (PorterShapeImageView) findViewById(R.id.nine_image);
        imv_reset = (PorterShapeImageView) findViewById(R.id.btn_reset);

        // MODE_PRIVATE limits the preference file to this app.
        pref = getSharedPreferences("MY_PREFS", MODE_PRIVATE);
        editor = pref.edit();

        // Stored pictures load first and the shape mask follows. Any crop passed in the intent is
        // displayed last, after the stored pictures.
        initImageLayout();

        setSiShape();

        // CropImageActivity reopens this screen with the saved crop for one digit.
        String imgCropDir = getIntent().getStringExtra("img_crop_dir");
        if (imgCropDir != null) {
            // A missing "button_crop" extra falls back to digit 0.
            updateImageButton(getIntent().getIntExtra("button_crop", 0), imgCropDir);
        }
    }

    /**
     * Reads the shape as a drawable resource id from "btn_shape", and falls back to round_select
     * when none is stored.
     */
    private Drawable getDrawable() {
        return getResources().getDrawable(pref.getInt("btn_shape", R.drawable.round_select));
    }

    /**
     * The write uses commit, which is synchronous, so the getDrawable call that follows reads back
     * round_select.
     */
    private Drawable getDrawableDefault() {
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("btn_shape", R.drawable.round_select);
        editor.commit();
        return getDrawable();
    }

    private void setSiShapeDefault() {
        Drawable dr = getDrawableDefault();
        imvNum0.setSiShape(dr);
        imvNum1.setSiShape(dr);
        imvNum2.setSiShape(dr);
        imvNum3.setSiShape(dr);
        imvNum4.setSiShape(dr);
        imvNum5.setSiShape(dr);
        imvNum6.setSiShape(dr);
        imvNum7.setSiShape(dr);
        imvNum8.setSiShape(dr);
        imvNum9.setSiShape(dr);
    }

    /**
     * Applies one shared shape drawable to all ten digits; the reset button's shape is left
     * untouched.
     */
    private void setSiShape() {
        Drawable dr = getDrawable();
        imvNum0.setSiShape(dr);
        imvNum1.setSiShape(dr);
        imvNum2.setSiShape(dr);
        imvNum3.setSiShape(dr);
        imvNum4.setSiShape(dr);
        imvNum5.setSiShape(dr);
        imvNum6.setSiShape(dr);
        imvNum7.setSiShape(dr);
        imvNum8.setSiShape(dr);
        imvNum9.setSiShape(dr);
    }

    /**
     * Puts logo_0 on every digit. It then rewrites both lists so that each entry has source
     * "assets" and path "button/logo_0.png".
     */
    private void resetImageLayout() {
        imvNum0.setImageDrawable(getResources().getDrawable(R.drawable.logo_0));
        imvNum1.setImageDrawable(getResources().getDrawable(R.drawable.logo_0));
        imvNum2.setImageDrawable(getResources().getDrawable(R.drawable.logo_0));
        imvNum3.setImageDrawable(getResources().getDrawable(R.drawable.logo_0));
        imvNum4.setImageDrawable(getResources().getDrawable(R.drawable.logo_0));
        imvNum5.setImageDrawable(getResources().getDrawable(R.drawable.logo_0));
        imvNum6.setImageDrawable(getResources().getDrawable(R.drawable.logo_0));
        imvNum7.setImageDrawable(getResources().getDrawable(R.drawable.logo_0));
        imvNum8.setImageDrawable(getResources().getDrawable(R.drawable.logo_0));
        imvNum9.setImageDrawable(getResources().getDrawable(R.drawable.logo_0));

        String btnImgSrc = pref.getString("list_btn_img_src", "");
        String newBtnImgSrc = "";
        // The entry count comes from the old source list. With nothing stored, "".split(":")
        // yields one element, so the result is "assets"; three stored entries "a:b:c" give
        // "assets:assets:assets".
        for (int j = 0; j < btnImgSrc.split(":" ).length ; j++){
            newBtnImgSrc = newBtnImgSrc + "assets" + ":";
        }
        // Drops the trailing separator left by the loop.
        newBtnImgSrc = newBtnImgSrc.substring(0, newBtnImgSrc.length()-1);
        editor.putString("list_btn_img_src",  newBtnImgSrc);
        editor.commit();
        String btnImgPath = pref.getString("list_btn_img", "");
        String newBtnImgPath = "";
        // The path list is rebuilt with the same count, the length of the old source list, so both
        // lists end up the same length.
        for (int j = 0; j < btnImgSrc.split(":" ).length ; j++){
            newBtnImgPath = newBtnImgPath + "button/logo_0.png" + ":";
        }
        newBtnImgPath = newBtnImgPath.substring(0, newBtnImgPath.length()-1);
        editor.putString("list_btn_img", newBtnImgPath);
        editor.commit();
        System.out.println("newBtnImgPath = " + newBtnImgPath);
        System.out.println("newBtnImgSrc = " + newBtnImgSrc);
    }

    /**
     * The ten digits are loaded only when both lists are non-empty and the path list has at least
     * ten entries. Entry i of the source list and entry i of the path list together locate digit
     * i's picture in the "button" folder.
     */
    private void initImageLayout() {
        if (pref == null) {
            pref = getSharedPreferences("MY_PREFS", MODE_PRIVATE);
        }
        String btnImgPath = pref.getString("list_btn_img", "");
        String btnImgSrc = pref.getString("list_btn_img_src", "");

        if (!btnImgPath.equalsIgnoreCase("") && !btnImgSrc.equalsIgnoreCase("")) {
            String[] listBtnImgPath = btnImgPath.split(":");
            String[] listBtnImgSrc = btnImgSrc.split(":");
            if (listBtnImgPath.length >= 10) {
                // A single try wraps all ten loads. If the load for digit 4 throws an IOException,
                // digits 0 to 3 are already updated and digits 4 to 9 keep their layout images.
                try {
                    imvNum0.setImageDrawable(Utils.getDrawable(getApplicationContext(), listBtnImgSrc[0], listBtnImgPath[0],
                            "button"));
                    imvNum1.setImageDrawable(Utils.getDrawable(getApplicationContext(), listBtnImgSrc[1], listBtnImgPath[1],
                            "button"));
                    imvNum2.setImageDrawable(Utils.getDrawable(getApplicationContext(), listBtnImgSrc[2], listBtnImgPath[2],
                            "button"));
                    imvNum3.setImageDrawable(Utils.getDrawable(getApplicationContext(), listBtnImgSrc[3], listBtnImgPath[3],
                            "button"));
                    imvNum4.setImageDrawable(Utils.getDrawable(getApplicationContext(), listBtnImgSrc[4], listBtnImgPath[4],
                            "button"));
                    imvNum5.setImageDrawable(Utils.getDrawable(getApplicationContext(), listBtnImgSrc[5], listBtnImgPath[5],
                            "button"));
                    imvNum6.setImageDrawable(Utils.getDrawable(getApplicationContext(), listBtnImgSrc[6], listBtnImgPath[6],
                            "button"));
                    imvNum7.setImageDrawable(Utils.getDrawable(getApplicationContext(), listBtnImgSrc[7], listBtnImgPath[7],
                            "button"));
                    imvNum8.setImageDrawable(Utils.getDrawable(getApplicationContext(), listBtnImgSrc[8], listBtnImgPath[8],
                            "button"));
                    imvNum9.setImageDrawable(Utils.getDrawable(getApplicationContext(), listBtnImgSrc[9], listBtnImgPath[9],
                            "button"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * apply writes to disk in the background but updates the in-memory preferences at once, so
     * setSiShape, called right after, already reads the new id.
     */
    private void changeShape(int idDrawable) {
        if (pref == null) {
            pref = getSharedPreferences("MY_PREFS", MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("btn_shape", idDrawable);
        editor.apply();
        setSiShape();
    }

    /**
     * Sends shape buttons to changeShape, digit buttons to the picker with their digit, and reset
     * to the two reset steps. Any other id falls through with no effect.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_round:
                changeShape(R.drawable.round_select);
                break;
            case R.id.btn_diamond:
                changeShape(R.drawable.diamond_select);
                break;
            case R.id.btn_hexagon:
                changeShape(R.drawable.hexagon_select);
                break;
            case R.id.btn_octogon:
                changeShape(R.drawable.octogon_select);
                break;
            case R.id.btn_heart:
                changeShape(R.drawable.heart_select);
                break;
            case R.id.btn_star:
                changeShape(R.drawable.star_select);
                break;
            case R.id.btn_pentagon:
                changeShape(R.drawable.pentagon_select);
                break;
            case R.id.zero_image:
                chooseGallery(0);
                break;
            case R.id.one_image:
                chooseGallery(1);
                break;
            case R.id.two_image:
                chooseGallery(2);
                break;
            case R.id.three_image:
                chooseGallery(3);
                break;
            case R.id.four_image:
                chooseGallery(4);
                break;
            case R.id.five_image:
                chooseGallery(5);
                break;
            case R.id.six_image:
                chooseGallery(6);
                break;
            case R.id.seven_image:
                chooseGallery(7);
                break;
            case R.id.eight_image:
                chooseGallery(8);
                break;
            case R.id.nine_image:
                chooseGallery(9);
                break;
            case R.id.btn_reset:
                // Reset restores both the digit pictures and the shape, and writes both back to
                // preferences.
                resetImageLayout();
                setSiShapeDefault();
                break;
        }
    }

    /**
     * The digit doubles as the request code, so onActivityResult knows which button the picked
     * image belongs to.
     */
    private void chooseGallery(int number) {
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        // createChooser lets the user choose which app handles the pick request.
        startActivityForResult(
                Intent.createChooser(intent, "Select File"), number);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // A cancelled pick, or a result with no URI, leaves this screen open and unchanged.
            if (null != data.getData() && resultCode == Activity.RESULT_OK) {
                // The picked URI string and the digit go to CropImageActivity. This activity then
                // finishes, so showing the crop requires a fresh instance.
                Intent pIntent = new Intent(this, CropImageActivity.class);
                pIntent.putExtra("img_dir", data.getDataString());
                pIntent.putExtra("button_num", requestCode);
                startActivity(pIntent);
                finish();
            }
        }
    }

    /**
     * Digits outside 0 to 9 match no case and display nothing, but ImageLoader.clearDiskCache
     * still runs first. Each display uses getDefaultDisplayOptions2, and any exception only prints
     * a stack trace.
     */
    private void updateImageButton(int number, String path) {
        Log.d("GP", "path: " + path);

        ImageLoader.clearDiskCache();
        switch (number) {
            case 0:
                try {
                    ImageLoader.displayImage(path, imvNum0, ImageLoader.getDefaultDisplayOptions2());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    ImageLoader.displayImage(path, imvNum1, ImageLoader.getDefaultDisplayOptions2());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    ImageLoader.displayImage(path, imvNum2, ImageLoader.getDefaultDisplayOptions2());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                try {
                    ImageLoader.displayImage(path, imvNum3, ImageLoader.getDefaultDisplayOptions2());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                try {
                    ImageLoader.displayImage(path, imvNum4, ImageLoader.getDefaultDisplayOptions2());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                try {
                    ImageLoader.displayImage(path, imvNum5, ImageLoader.getDefaultDisplayOptions2());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 6:
                try {
                    ImageLoader.displayImage(path, imvNum6, ImageLoader.getDefaultDisplayOptions2());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 7:
                try {
                    ImageLoader.displayImage(path, imvNum7, ImageLoader.getDefaultDisplayOptions2());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 8:
                try {
                    ImageLoader.displayImage(path, imvNum8, ImageLoader.getDefaultDisplayOptions2());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 9:
                try {
                    ImageLoader.displayImage(path, imvNum9, ImageLoader.getDefaultDisplayOptions2());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
