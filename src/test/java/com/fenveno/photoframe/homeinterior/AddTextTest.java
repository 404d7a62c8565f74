package com.fenveno.photoframe.homeinterior;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.*;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** Job 9: the add-text screen the editors open for a result. */
@RunWith(RobolectricTestRunner.class)
public class AddTextTest {
    Global app = (Global) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Global.adConfig = null;
        EditorState.fontIndex = 0;
        EditorState.textColor = Color.GREEN;
        FontHost.install(app);
    }

    AddTextActivity open() {
        return Robolectric.buildActivity(AddTextActivity.class).setup().visible().get();
    }

    Intent apply(AddTextActivity screen, String typed) {
        ((EditText) screen.findViewById(R.id.tvw)).setText(typed);
        screen.findViewById(R.id.btnApply).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return shadowOf(screen).getResultIntent();
    }

    @Test
    public void previewsFontAndReturnsTextFontAndColour() throws Exception {
        AddTextActivity screen = open();
        EditText field = screen.findViewById(R.id.tvw);
        RecyclerView fonts = screen.findViewById(R.id.rvFont);
        assertEquals("DejaVu Sans Mono", ((TextView) fonts.getChildAt(2).findViewById(R.id.txt_name)).getText());
        PhotoEditorTest.await(() -> screen.selectedTypeface != null && field.getTypeface() == screen.selectedTypeface);
        Typeface first = screen.selectedTypeface;
        fonts.getChildAt(2).performClick();
        PhotoEditorTest.await(() -> screen.selectedTypeface != first && field.getTypeface() == screen.selectedTypeface);

        Intent result = apply(screen, "Hi there");
        assertEquals("Hi there", result.getStringExtra("text"));
        assertEquals(2, result.getIntExtra("textTypeface", -1));
        assertEquals(Color.GREEN, result.getIntExtra("textColor", 0));
    }

    @Test
    public void blankGivesDefaultTextAndCancelReturnsNothing() {
        assertEquals(app.getString(R.string.enter_text), apply(open(), "").getStringExtra("text"));
        assertEquals(app.getString(R.string.enter_text), apply(open(), "   ").getStringExtra("text"));
        AddTextActivity screen = open();
        screen.findViewById(R.id.btnClear).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertNull(shadowOf(screen).getResultIntent());
    }
}
