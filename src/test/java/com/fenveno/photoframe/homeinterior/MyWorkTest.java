/*
 * Writes three picture files, out of name order, plus a subfolder into the app's storage folder,
 * then opens ViewFilesActivity. It checks that filePaths holds only the pictures, ascending by
 * name, and that the grid shows a decoded thumbnail. Tapping an item switches to the pager at that
 * position. Back first returns to the grid, then finishes the activity.
 */
package com.fenveno.photoframe.homeinterior;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.*;
import android.view.View;
import android.widget.*;
import androidx.viewpager.widget.ViewPager;
import java.io.File;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;

/** My work: the saved pictures in a grid, and a tapped one full size in a pager. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the grid decodes the files through ImageDecoder
public class MyWorkTest {

    @Test
    public void savedPicturesInGridAndTapShowsThemInPager() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), RuntimeEnvironment.getApplication().getString(R.string.app_path));
        String[] names = {"20240102_FFS.png", "20240101_FFS.png", "20240103_FFS.png"};
        for (String name : names) {
            BackgroundEditorTest.png(new File(folder, name), 40, 30);
        }
        // A directory among the pictures; the three-entry list checked below shows it is left out.
        new File(folder, "sub").mkdir();
        ViewFilesActivity files = Robolectric.buildActivity(ViewFilesActivity.class).setup().get();
        // Drains queued main-looper work so the adapter has filled the grid before its children
        // are counted.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = files.findViewById(R.id.gridFiles);
        ViewPager pager = files.findViewById(R.id.pagerFiles);
        // The expected order is …0101, …0102, …0103, each name joined to the folder path with a
        // slash.
        assertEquals(Arrays.asList(folder + "/" + names[1], folder + "/" + names[0], folder + "/" + names[2]), ViewFilesActivity.filePaths);
        assertEquals(3, grid.getChildCount());
        assertNotNull(((ImageView) grid.getChildAt(0).findViewById(R.id.picture)).getDrawable());

        // Position 2 is the …0103 picture, so the pager must open on item 2.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(2, pager.getCurrentItem());

        // The first Back leaves the pager for the grid; the second, with the grid showing, closes
        // the activity.
        files.onBackPressed();
        assertEquals(View.VISIBLE, grid.getVisibility());
        files.onBackPressed();
        assertTrue(files.isFinishing());
    }
}
