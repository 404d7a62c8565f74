/*
 * Sizes an image view from the screen rather than its layout: half the screen width wide, and that
 * width divided by 1.66 high. When the screen width is unknown, it falls back to the measured
 * width divided by 1.6.
 */
package com.fenveno.photoframe.homeinterior;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {

	int screenWidth=0;
	public SquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            screenWidth = displayMetrics.widthPixels;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        if(screenWidth>0)
        {
            // For example, a screenWidth of 1080 gives a width of 540 and a height of
            // (int)(540/1.66) = 325.
            setMeasuredDimension(screenWidth/2,(int)(screenWidth/2/1.66));
        }
        else {
            setMeasuredDimension(getMeasuredWidth(),(int)(getMeasuredWidth()/1.6));
        }

		
	}

}
