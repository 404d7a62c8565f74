// Stand-in for the colour picker library com.flask.colorpicker, written from the app's calls.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.GridLayout;

/**
 * A grid of colour swatches: the initial colour first, then density hues at full strength, then
 * white and black. A tap selects a swatch, which is shown with a thick outline.
 */
public class ColorPickerView extends GridLayout {
    /** The picker's look; this grid has only one. */
    public enum WHEEL_TYPE { FLOWER }

    private Integer[] colors = new Integer[0];
    private int selected;
    private OnColorSelectedListener listener;

    public ColorPickerView(Context context) {
        super(context);
        setColumnCount(5);
    }

    public void setColors(int initialColor, int density) {
        colors = new Integer[density + 3];
        colors[0] = initialColor;
        for (int i = 0; i < density; i++) {
            colors[i + 1] = Color.HSVToColor(new float[] {360f * i / density, 1f, 1f});
        }
        colors[density + 1] = Color.WHITE;
        colors[density + 2] = Color.BLACK;
        removeAllViews();
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < colors.length; i++) {
            final int index = i;
            View swatch = new View(getContext());
            swatch.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    select(index);
                    if (listener != null) {
                        listener.onColorSelected(colors[index]);
                    }
                }
            });
            LayoutParams params = new LayoutParams();
            params.width = size;
            params.height = size;
            addView(swatch, params);
        }
        select(0);
    }

    private void select(int index) {
        selected = index;
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < colors.length; i++) {
            GradientDrawable swatch = new GradientDrawable();
            swatch.setColor(colors[i]);
            swatch.setStroke((int) ((i == index ? 4 : 1) * density), Color.GRAY);
            getChildAt(i).setBackground(swatch);
        }
    }

    public int getSelectedColor() {
        return colors[selected];
    }

    public Integer[] getAllColors() {
        return colors;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }
}
