/*
 * Small working replacement for the PorterShapeImageView that the code was written against: the
 * served android-shape-imageview has no setSiShape(Drawable). An ImageView that draws its image
 * only inside the shape drawable given to setSiShape, used as a mask.
 */
package com.github.siyamed.shapeimageview.mask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PorterShapeImageView extends ImageView {
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable shape;
    private Bitmap mask;

    public PorterShapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public void setSiShape(Drawable shape) {
        this.shape = shape;
        mask = null;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        mask = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (shape == null || width == 0 || height == 0) {
            super.onDraw(canvas);
            return;
        }
        if (mask == null) {
            mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            shape.setBounds(0, 0, width, height);
            shape.draw(new Canvas(mask));
        }
        int layer = canvas.saveLayer(0, 0, width, height, null);
        super.onDraw(canvas);
        canvas.drawBitmap(mask, 0, 0, maskPaint);
        canvas.restoreToCount(layer);
    }
}
