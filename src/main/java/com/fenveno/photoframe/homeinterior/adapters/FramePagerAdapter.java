/*
 * Supplies a ViewPager with one full-size ImageView per FrameUri, showing each frame's URI
 * stretched to fill the page. The list lives in a static field that every new adapter overwrites,
 * so all instances read the latest list. A page is attached to the pager only when its entry is
 * non-null, and destroyItem removes it again.
 */
package com.fenveno.photoframe.homeinterior.adapters;

import android.app.Activity;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.db.FrameUri;

import java.util.ArrayList;

public class FramePagerAdapter extends PagerAdapter {
    public static ArrayList<FrameUri> frames;
    Activity activity;

    public FramePagerAdapter(Activity activity, ArrayList<FrameUri> items) {
        frames = items;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return frames.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView photoView = new ImageView(activity);
        photoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        photoView.setScaleType(ImageView.ScaleType.FIT_XY);
        FrameUri frame = frames.get(position);
        if (frame != null) {
            photoView.setImageURI(frame.getUri());
            ((ViewPager) container).addView(photoView, 0);
        }
        return photoView;
    }
}
