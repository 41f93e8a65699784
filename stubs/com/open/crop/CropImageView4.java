/*
 * Small working replacement for the CropImageView4 crop view, which no registry serves. It shows
 * the image fitted in the view with the largest square crop frame centred on it, and
 * getCropImage() copies the image's own pixels inside that frame into a new Bitmap.
 */
package com.open.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class CropImageView4 extends View {
    private final Paint framePaint = new Paint();
    private Drawable drawable;

    public CropImageView4(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4);
        framePaint.setColor(Color.WHITE);
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        invalidate();
    }

    /** The frame in the image's own pixels: the largest centred square. */
    private Rect frame(int width, int height) {
        int side = Math.min(width, height);
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    public Bitmap getCropImage() {
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        Rect frame = frame(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, frame.left, frame.top, frame.width(), frame.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = drawable == null ? 0 : drawable.getIntrinsicWidth();
        int height = drawable == null ? 0 : drawable.getIntrinsicHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        float scale = Math.min((float) getWidth() / width, (float) getHeight() / height);
        float left = (getWidth() - width * scale) / 2;
        float top = (getHeight() - height * scale) / 2;
        drawable.setBounds(Math.round(left), Math.round(top),
                Math.round(left + width * scale), Math.round(top + height * scale));
        drawable.draw(canvas);
        RectF frame = new RectF(frame(width, height));
        canvas.drawRect(left + frame.left * scale, top + frame.top * scale,
                left + frame.right * scale, top + frame.bottom * scale, framePaint);
    }
}
