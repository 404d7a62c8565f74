/*
 * Feeds a grid of images straight from the static list ViewFilesActivity.filePaths. Every read,
 * add and clear here acts on that shared list, so other code that changes the list also changes
 * the grid. Each cell loads the file at its path by URI.
 */
package com.fenveno.photoframe.homeinterior.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fenveno.photoframe.homeinterior.R;
import com.fenveno.photoframe.homeinterior.ViewFilesActivity;

import java.io.File;

public class FileGridAdapter extends BaseAdapter {
    private final LayoutInflater inflater;

    public FileGridAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * No change notification is sent here, so callers must call notifyDataSetChanged for the grid
     * to refresh.
     */
    public void addPath(String item) {
        ViewFilesActivity.filePaths.add(item);
    }

    public void clearPaths() {
        ViewFilesActivity.filePaths.clear();
    }

    @Override
    public String getItem(int position) {
        return ViewFilesActivity.filePaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return ViewFilesActivity.filePaths.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.grid_item, parent, false);
            // The ImageView is stored under the R.id.picture tag key, so a recycled cell skips
            // findViewById.
            view.setTag(R.id.picture, view.findViewById(R.id.picture));
        }
        ((ImageView) view.getTag(R.id.picture)).setImageURI(Uri.fromFile(new File(getItem(position))));
        return view;
    }
}
