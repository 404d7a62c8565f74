/*
 * Starts ExitActivity under Robolectric and checks its more-apps link and the promoted-app list
 * built from apps saved through Global.database. setUp replaces the static Global.placements with
 * an empty list and sets the static EditorState.screenWidth before each start, and tearDown puts
 * the width back to 0.
 */
package com.fenveno.photoframe.homeinterior;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The exit screen (ExitActivity): the more-apps link and the promoted apps. */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {

    @Before
    public void setUp() {
        // A new empty list keeps placements left by another test out of this screen.
        Global.placements = new ArrayList<>();
        EditorState.screenWidth = 1080;
    }

    @After
    public void tearDown() {
        EditorState.screenWidth = 0;
    }

    private Activity exitScreen() {
        Activity exit = Robolectric.buildActivity(ExitActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return exit;
    }

    @Test
    public void moreAppsOpensDeveloperPage() {
        Activity exit = exitScreen();
        exit.findViewById(R.id.moreapp).performClick();
        Intent view = shadowOf(exit).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The link must end in the developer query with the account_name string as its id.
        assertTrue(view.getDataString().endsWith("developer?id=" + exit.getString(R.string.account_name)));
    }

    @Test
    public void ourAppsListShowsCachedAppsAndTapOpensUrl() throws Exception {
        RecyclerView list = exitScreen().findViewById(R.id.recycler_view_our_apps);
        // With no saved apps the list gets no adapter at all, so getAdapter returns null rather
        // than an empty adapter.
        assertNull(list.getAdapter());

        // Five apps are saved with indexes 0 to 4. Their image paths point nowhere, so only the
        // names and URLs matter here.
        for (int i = 0; i < 5; i++) {
            Global.database.saveApp(new JSONObject().put("app_image", "/none/" + i + ".png")
                    .put("app_url", "https://apps.example/" + i).put("app_name", "App " + i), i);
        }
        Activity exit = exitScreen();
        list = exit.findViewById(R.id.recycler_view_our_apps);
        // From the five saved apps the list must hold four items, and the child at position 1 must
        // show "App 1".
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("App 1", ((TextView) list.getChildAt(1).findViewById(R.id.txt_category_name)).getText().toString());

        // Tapping that child must open its app_url with ACTION_VIEW.
        list.getChildAt(1).performClick();
        Intent open = shadowOf(exit).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://apps.example/1", open.getDataString());
    }
}
