/*
 * Lets the user rotate and crop an image passed as a URI string in the "img_dir" extra, then saves
 * the crop as a square JPEG button image for the slot given in "button_num". Each rotation decodes
 * the source again from imgUri and applies the running total held in degree. Saving runs on a
 * worker thread. It reads the two colon-separated button lists from MY_PREFS, replaces the chosen
 * slot's entry, writes both lists back and passes the new file's URI to ChangeButtonImageActivity.
 */
package com.velmero.passcodelockscreen.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.velmero.passcodelockscreen.R;
import com.velmero.passcodelockscreen.utils.AppConstants;
import com.open.crop.CropImageView4;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CropImageActivity extends Activity {
    private CropImageView4 cropImageView4;
    private Uri imgUri;
    /**
     * Total rotation in degrees applied to the source image, kept between 0 and 359 by rotate; it
     * starts at 0 and nothing in this activity resets it.
     */
    private int degree;
    private String imgDir;
    private SharedPreferences pref;
    /**
     * Button image file names by slot; listBtnImgSrc holds each slot's source tag at the same
     * index. Both are filled by readButtonLists and joined again by updatePref.
     */
    private String[] listBtnImgPath;
    private String[] listBtnImgSrc;

    /**
     * Wraps the decoded bitmap for the crop view; any exception while building the drawable yields
     * null.
     */
    private Drawable getDrawableFromUri(Uri uri) {
        Drawable drawable;
        try {
            Bitmap bitmap = getBitmapFromUri(uri);
            drawable = new BitmapDrawable(getResources(), bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            drawable = null;
        }
        return drawable;
    }

    /**
     * Opens the content stream for uri and decodes it at full size with default options; an
     * IOException is logged and null is returned, and decodeStream also gives null for data it
     * cannot decode.
     */
    private Bitmap getBitmapFromUri(Uri uri) {
        Bitmap bmp = null;
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            bmp = BitmapFactory.decodeStream(in, null, null);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmp;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);

        cropImageView4 = (CropImageView4) findViewById(R.id.cropImg);

        imgDir = getIntent().getStringExtra("img_dir");
        imgUri = Uri.parse(imgDir);

        Log.d("devlog", "img_dir" + imgDir);
        Log.d("devlog", "img_uri" + cropImageView4);


        Drawable drawable = getDrawableFromUri(imgUri);
        cropImageView4.setDrawable(drawable);

        pref = getSharedPreferences("MY_PREFS", MODE_PRIVATE);
        findViewById(R.id.rotate_5).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rotate(5);
            }
        });
        findViewById(R.id.rotate_15).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rotate(15);
            }
        });
        findViewById(R.id.rotate_30).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rotate(30);
            }
        });
        findViewById(R.id.rotate_90).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rotate(90);
            }
        });
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveImage();
            }
        });
    }

    /**
     * Adds rotate to the running angle and redraws from a fresh decode, so turns do not stack
     * resampling: clicking 90 then 15 rotates the original once by 105. Any failure, including a
     * null decode, is caught and the view keeps its last drawable.
     */
    public void rotate(int rotate) {
        try {
            Bitmap bmp = getBitmapFromUri(imgUri);
            Matrix matrix = new Matrix();
            degree += rotate;
            // Past a full turn the angle wraps: 350 + 15 gives 5.
            if (degree >= 360) {
                degree -= 360;
            }
            matrix.postRotate(degree);
            assert bmp != null;
            // With the rotation matrix, createBitmap returns a bitmap sized to the rotated bounds,
            // so a 400 by 200 image at 90 degrees becomes 200 by 400; filter true smooths the
            // resampling.
            Bitmap rotatedBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), rotatedBitmap);
            cropImageView4.setDrawable(bitmapDrawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveImage() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                readButtonLists();
                // An index past the end of the split lists, such as the default 9999 with ten
                // slots, makes updateArray throw; the inner catch logs it and the screen stays
                // open, with the JPEG already on disk.
                int btnNum = getIntent().getIntExtra("button_num", 9999);
                // Converts 74 dp to pixels for the screen density, e.g. 74 times 2.0 gives 148,
                // then rounds; the crop is scaled to this square whatever its aspect ratio.
                int size = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 74, getResources().getDisplayMetrics()));
                try {
                    Bitmap buttonBitmap = Bitmap.createScaledBitmap(cropImageView4.getCropImage(), size, size, true);

                    try {
                        // The millisecond timestamp gives each saved crop a new name, so earlier
                        // files for the same slot are not overwritten.
                        String filename = "button_" + btnNum + "_" + System.currentTimeMillis();
                        FileOutputStream out = new FileOutputStream(AppConstants.PATH_BUTTON_ROOT + filename + ".jpg");
                        buttonBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.close();

                        // The preference lists change only after the JPEG has been written and
                        // closed without an exception.
                        updateArray(btnNum, filename);
                        updatePref();
                        Intent intent = new Intent(CropImageActivity.this, ChangeButtonImageActivity.class);
                        intent.putExtra("img_crop_dir", "file://" + AppConstants.PATH_BUTTON_ROOT + filename + ".jpg");
                        intent.putExtra("button_crop", btnNum);
                        startActivity(intent);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The parent's back handling finishes this activity; a new ChangeButtonImageActivity is then
     * started without crop extras.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(CropImageActivity.this, ChangeButtonImageActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Splits both stored lists on ':'; if either string is empty the arrays keep their earlier
     * values, which are null before the first successful read.
     */
    private void readButtonLists() {
        String listImgBtnString = pref.getString("list_btn_img", "");
        String listSrcBtnString = pref.getString("list_btn_img_src", "");
        Log.d("GP", "btn " + listImgBtnString + " src " + listSrcBtnString);
        if (!listImgBtnString.equalsIgnoreCase("") && !listSrcBtnString.equalsIgnoreCase("")) {
            listBtnImgPath = listImgBtnString.split(":");
            listBtnImgSrc = listSrcBtnString.split(":");
        }
    }

    /**
     * Points slot index at the new JPEG and tags it "personal", the tag this code uses for user
     * files as opposed to "assets".
     */
    private void updateArray(int index, String s) {
        listBtnImgPath[index] = s + ".jpg";
        listBtnImgSrc[index] = "personal";
    }


    /**
     * Rejoins the arrays with ':' as the inverse of the split in readButtonLists, e.g. ["a.jpg",
     * "b.jpg"] becomes "a.jpg:b.jpg". Both arrays must be non-empty.
     */
    private void updatePref() {
        StringBuilder src = new StringBuilder();
        int i = 0;
        for (; i < listBtnImgSrc.length - 1; i++) {
            src.append(listBtnImgSrc[i]).append(":");
        }

        src.append(listBtnImgSrc[listBtnImgSrc.length - 1]);
        StringBuilder p = new StringBuilder();
        for (i = 0; i < listBtnImgPath.length - 1; i++) {
            p.append(listBtnImgPath[i]).append(":");
        }

        p.append(listBtnImgPath[listBtnImgPath.length - 1]);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("list_btn_img", p.toString());
        editor.putString("list_btn_img_src", src.toString());
        Log.d("GP", "update " + src + " p " + p);
        editor.apply();
    }
}
