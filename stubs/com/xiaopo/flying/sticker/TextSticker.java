// Stand-in for the sticker view library com.xiaopo.flying.sticker, written from the app's calls.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * A sticker showing text over a background drawable; the drawable's size is the sticker's size.
 * resizeText() picks the largest text size at which the text fits inside it.
 */
public class TextSticker extends Sticker {
    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private final int padding;
    private Drawable drawable;
    private String text = "";
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;

    public TextSticker(Context context) {
        padding = (int) (8 * context.getResources().getDisplayMetrics().density);
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        drawable.setBounds(0, 0, getWidth(), getHeight());
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
    }

    public void setTextAlign(Layout.Alignment alignment) {
        this.alignment = alignment;
    }

    public void setTextColor(int color) {
        paint.setColor(color);
    }

    /** Fills the text with the shader (over the text colour); null goes back to the colour. */
    public void setShader(Shader shader) {
        paint.setShader(shader);
    }

    public void resizeText() {
        float low = 1;
        float high = getHeight() - 2 * padding;
        while (high - low > 0.5f) {
            paint.setTextSize((low + high) / 2);
            if (makeLayout().getHeight() <= getHeight() - 2 * padding) {
                low = paint.getTextSize();
            } else {
                high = paint.getTextSize();
            }
        }
        paint.setTextSize(low);
    }

    private StaticLayout makeLayout() {
        return new StaticLayout(text, paint, getWidth() - 2 * padding, alignment, 1f, 0f, false);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(getMatrix());
        drawable.draw(canvas);
        StaticLayout layout = makeLayout();
        canvas.translate(padding, (getHeight() - layout.getHeight()) / 2f);
        layout.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getHeight() {
        return drawable.getIntrinsicHeight();
    }
}
