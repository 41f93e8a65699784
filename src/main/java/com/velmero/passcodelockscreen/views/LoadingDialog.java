/*
 * Builds a dialog whose whole content is one image from a drawable resource, with the title bar
 * removed.
 */
package com.velmero.passcodelockscreen.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ImageView;

/**
 * A bare dialog that shows one drawable while something loads.
 */
public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context, int drawableId) {
        super(context);
        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(drawableId);
        setContentView(imageView);
    }
}
