package com.fenveno.photoframe.homeinterior;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Draws the editor's photo scaled to cover the whole view, centred, keeping its aspect ratio. The
 * bitmap is static: setBitmap changes it for every instance, and the view shows it when next drawn.
 */
public class BitmapPreviewView extends View {

    private static Bitmap bitmap;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public BitmapPreviewView(Context context, Bitmap bitmap) {
        super(context);
        BitmapPreviewView.bitmap = bitmap;
    }

    public static void setBitmap(Bitmap bitmap) {
        BitmapPreviewView.bitmap = bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The editor builds this view even when no photo could be decoded, just before finishing.
        if (bitmap == null) {
            return;
        }
        // For example, a 1000 x 500 photo in a 600 x 600 view is scaled by 1.2 to 1200 x 600 and
        // shifted 300 pixels left.
        float scale = Math.max((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float width = bitmap.getWidth() * scale;
        float height = bitmap.getHeight() * scale;
        float left = (getWidth() - width) / 2;
        float top = (getHeight() - height) / 2;
        canvas.drawBitmap(bitmap, null, new RectF(left, top, left + width, top + height), paint);
    }
}
