/*
 * Drives AddTextActivity under Robolectric. setUp resets the shared static editor state and
 * installs fonts, and open builds a visible screen. apply types into the text field, taps apply,
 * checks RESULT_OK and returns the result intent. The tests cover the font rows, the live preview,
 * the returned extras, the blank default and cancel.
 */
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
import org.robolectric.annotation.GraphicsMode;

import java.util.*;

/** The add-text screen the editors open for a result. Native graphics: fonts draw as on a phone. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddTextTest {
    Global app = (Global) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // These are statics, so each test sets them rather than inheriting another test's values;
        // green is the colour expected back unchanged.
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
        String[] names = app.getResources().getStringArray(R.array.family_names);
        for (int i = 0; i < names.length; i++) { // each row shows its family's whole name
            TextView name = fonts.getChildAt(i).findViewById(R.id.txt_name);
            assertEquals(names[i], name.getText());
            assertTrue(name.getLineCount() <= name.getMaxLines());
        }
        // DejaVu Sans (the stored index), then Serif and Sans Mono: each draws the text at its own width.
        Set<Float> widths = new HashSet<>();
        // Row 0 is the stored index and is not clicked; rows 1 and 2 are. Each pass waits until
        // the typeface object changes and the field shows it, then measures the text width.
        for (int row = 0; row <= 2; row++) {
            Typeface before = row == 0 ? null : screen.selectedTypeface;
            if (row > 0) fonts.getChildAt(row).performClick();
            PhotoEditorTest.await(() -> screen.selectedTypeface != before && field.getTypeface() == screen.selectedTypeface);
            widths.add(PhotoEditorTest.width(screen.selectedTypeface));
        }
        // Three distinct widths mean three different fonts were applied.
        assertEquals(3, widths.size());

        Intent result = apply(screen, "Hi there");
        assertEquals("Hi there", result.getStringExtra("text"));
        // 2 is the last row clicked.
        assertEquals(2, result.getIntExtra("textTypeface", -1));
        assertEquals(Color.GREEN, result.getIntExtra("textColor", 0));
    }

    @Test
    public void blankGivesDefaultTextAndCancelReturnsNothing() {
        assertEquals(app.getString(R.string.enter_text), apply(open(), "").getStringExtra("text"));
        // Whitespace alone counts as blank too.
        assertEquals(app.getString(R.string.enter_text), apply(open(), "   ").getStringExtra("text"));
        AddTextActivity screen = open();
        // Clear finishes the screen with RESULT_CANCELED and no data intent.
        screen.findViewById(R.id.btnClear).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertNull(shadowOf(screen).getResultIntent());
    }
}
