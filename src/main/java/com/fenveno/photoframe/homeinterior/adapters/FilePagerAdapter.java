/*
 * Supplies a ViewPager with one full-size ImageView per file path, decoding each file at reduced
 * resolution so large photos fit in memory. The path list is held in a static field that each new
 * adapter replaces, so every instance reads the latest list. Pages are built in instantiateItem
 * and attached only when the file exists, and destroyItem removes them again. saveState returns
 * null, so no pager state is kept.
 */
package com.fenveno.photoframe.homeinterior.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class FilePagerAdapter extends PagerAdapter {
    public static ArrayList<String> paths;
    Activity activity;

    public FilePagerAdapter(Activity activity, ArrayList<String> items) {
        paths = items;
        this.activity = activity;
    }

    /**
     * Opens the file twice: the first stream reads only the image bounds, and the second decodes
     * with the power-of-two sample size chosen in between. An IOException is recorded to
     * Crashlytics and the method returns null.
     */
    public static Bitmap decodeSampledBitmap(String src, int targetW, int targetH) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            int scaleFactor = 1;
            options.inJustDecodeBounds = true;
            try (FileInputStream boundsStream = new FileInputStream(src)) {
                BitmapFactory.decodeStream(boundsStream, null, options);
            }

            // With a 3200x1920 image and an 800x480 target: at 1, 1600>=800 and 960>=480, so the
            // factor becomes 2. At 2, 800>=800 and 480>=480, so it becomes 4. At 4, 400<800 stops
            // the loop, so the bitmap decodes at 800x480.
            while (options.outWidth / scaleFactor / 2 >= targetW && options.outHeight / scaleFactor / 2 >= targetH) { // while the decoded size is still bigger
                scaleFactor *= 2;                                                                                      // than the view, double the sample size
            }

            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inSampleSize = scaleFactor;
            try (FileInputStream decodeStream = new FileInputStream(src)) {
                return BitmapFactory.decodeStream(decodeStream, null, decodeOptions);
            }
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Each page object is the view itself, so identity comparison matches what instantiateItem
        // returned.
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
        File filePath = new File(paths.get(position));
        if (filePath.exists()) {
            // The 800 by 480 bounds only choose the sample size; FIT_XY then stretches the bitmap
            // to fill the page.
            photoView.setImageBitmap(decodeSampledBitmap(paths.get(position), 800, 480));
            ((ViewPager) container).addView(photoView, 0);
        }
        return photoView;
    }
}
