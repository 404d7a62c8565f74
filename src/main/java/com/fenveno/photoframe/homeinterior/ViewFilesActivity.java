package com.fenveno.photoframe.homeinterior;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import com.fenveno.photoframe.homeinterior.adapters.FileGridAdapter;
import com.fenveno.photoframe.homeinterior.adapters.FilePagerAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * My work: the pictures the editors saved under external storage's app_path folder, in a grid; a
 * tap shows them full size in a pager at that position, and Back from the pager returns to the
 * grid.
 */
public class ViewFilesActivity extends Activity {

    public static ArrayList<String> filePaths = new ArrayList<>();

    GridView gridView;
    ViewPager viewPager;
    FileGridAdapter gridAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_files);

        gridView = findViewById(R.id.gridFiles);
        viewPager = findViewById(R.id.pagerFiles);
        gridAdapter = new FileGridAdapter(this);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                viewPager.setAdapter(new FilePagerAdapter(ViewFilesActivity.this, filePaths));
                viewPager.setCurrentItem(position);
                viewPager.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
            }
        });

        // The same folder the editors save into; file names start with the save time, so sorting
        // by name lists the oldest first.
        File[] files = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_path)).listFiles();
        gridAdapter.clearPaths();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.isFile()) {
                    gridAdapter.addPath(file.getAbsolutePath());
                }
            }
        }
        gridAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        if (viewPager.getVisibility() == View.VISIBLE) {
            viewPager.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }
}
