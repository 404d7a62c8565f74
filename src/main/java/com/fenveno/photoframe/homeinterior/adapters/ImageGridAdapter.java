/*
 * Feeds a grid with FrameUri items, with each cell showing its item's URI in an image view
 * inflated from grid_item. A null list counts as empty, so the grid shows nothing.
 */
package com.fenveno.photoframe.homeinterior.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.widget.AppCompatImageView;

import com.fenveno.photoframe.homeinterior.R;

import app.db.FrameUri;

import java.util.ArrayList;

public class ImageGridAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private ArrayList<FrameUri> items;
    private Context context;

    public ImageGridAdapter(final Context context, final ArrayList<FrameUri> items) {
        this.items = items;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        if (items != null)
            return items.size();
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null list; a position past the end throws from ArrayList.get.
        if (items != null)
            return items.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.grid_item, parent, false);
            // The image view is kept in the cell's tag under R.id.picture, so a recycled cell
            // reuses it without searching the layout again.
            view.setTag(R.id.picture, view.findViewById(R.id.picture));
        }

        ((AppCompatImageView) view.getTag(R.id.picture)).setImageURI(items.get(position).getUri());
        return view;
    }
}
