/*
 * Drives PhotoFramesActivity through Robolectric with an intent holding a photo path and index 0.
 * setUp resets the static editor state and stores two frames of package 41 in the app database. It
 * also writes their PNGs and a 400×300 photo, so every test starts from the same cached frames.
 * Helpers write PNGs, pump the main looper until asynchronous loads finish, read Robolectric's
 * drawing record of a view, and reach private TextSticker fields by reflection. The tests cover
 * the preview, frames, filters and flip; stickers, text, colour and font; and saving, sharing and
 * the confirmation on Back.
 */
package com.fenveno.photoframe.homeinterior;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.*;
import android.os.*;
import android.view.*;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import app.db.AppUtils;

import com.xiaopo.flying.sticker.*;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.io.*;
import java.util.concurrent.Callable;

/** The photo editor, started as SelectFrameActivity starts it. */
@RunWith(RobolectricTestRunner.class)
public class PhotoEditorTest {
    Global app;
    File photo;

    /**
     * Creates parent folders, writes a blank w×h ARGB bitmap as PNG, and returns the file so
     * callers can chain getPath.
     */
    static File png(File file, int w, int h) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Font callbacks and Ion loads come later: loops the main looper until the condition holds. */
    static void await(Callable<Boolean> condition) throws Exception {
        // Checks up to 500 times with 20 ms sleeps, about ten seconds, idling the main looper
        // between checks; the final assert fails the test if the condition never held.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    /** Robolectric's record of what the view draws; drawing starts Ion's loads. */
    static String drawn(View view) {
        // The view must already be laid out: a zero width or height makes createBitmap throw.
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        // The shadow keeps a text record of the draw calls; callers search it for a path or filter
        // name.
        return shadowOf(b).getDescription();
    }

    static int shownWidth(View image) {
        drawn(image);
        // The drawable's own width, so 320 against 160 tells frame a.png from b.png.
        return ((ImageView) image).getDrawable().getIntrinsicWidth();
    }

    /** The paint a text sticker draws with (the stand-in has no getters). */
    static Paint paintOf(TextSticker sticker) throws Exception {
        // Reads the private field "paint"; renaming it in TextSticker makes this throw
        // NoSuchFieldException.
        java.lang.reflect.Field paint = TextSticker.class.getDeclaredField("paint");
        paint.setAccessible(true);
        return (Paint) paint.get(sticker);
    }

    /** How wide a typeface draws one text, as a user sees it (native graphics). */
    static float width(Typeface typeface) {
        Paint paint = new Paint();
        // Same size and text for every typeface, so only the font changes the measured width.
        paint.setTextSize(40);
        paint.setTypeface(typeface);
        return paint.measureText("Sunny day");
    }

    @Before
    public void setUp() throws Exception {
        app = (Global) RuntimeEnvironment.getApplication();
        // These statics outlive a test, so each one the editor reads is reset before every test.
        Global.adConfig = null;
        EditorState.textGradient = null;
        // The editor opens package 41 with frame a.png; the PNGs below sit in the matching .41
        // folder.
        EditorState.packageId = 41;
        EditorState.frameName = "a.png";
        for (String name : new String[] {"b.png", "a.png"}) {
            // Saved in reverse name order; put(String, char) widens the first letter to an int
            // code, so the two ids differ.
            Global.database.saveFrame(new JSONObject().put("frame_id", name.charAt(0)).put("frame_name", name).put("frame_path", name), 0, 41);
        }
        // Frame a is 320×200 and b is 160×100; the tests tell them apart only by width.
        png(new File(Global.framesPath + "/.41", "a.png"), 320, 200);
        png(new File(Global.framesPath + "/.41", "b.png"), 160, 100);
        photo = png(new File(app.getCacheDir(), "photo.png"), 400, 300);
        FontHost.install(app);
    }

    PhotoFramesActivity open(File pic) {
        // "pic" carries the photo path and "index" is 0.
        Intent intent = new Intent(app, PhotoFramesActivity.class).putExtra("pic", pic.getPath()).putExtra("index", 0);
        // visible() attaches the window so views get laid out and sized, which drawn() needs.
        return Robolectric.buildActivity(PhotoFramesActivity.class, intent).setup().visible().get();
    }

    @Test
    public void showsPhotoFrameFramesFiltersAndFlip() throws Exception {
        PhotoFramesActivity editor = open(photo);
        View preview = ((ViewGroup) editor.findViewById(R.id.camera_preview1)).getChildAt(0);
        // The preview draws the photo from its path, so the path shows up in the drawing record.
        assertTrue(drawn(preview).contains(photo.getPath()));
        View frame = editor.findViewById(R.id.imgFrames);
        // The first frame, a.png, is 320 wide once its asynchronous load completes.
        await(() -> shownWidth(frame) == 320);

        // The package's cached frames by name, with their pictures; a tap shows that frame.
        RecyclerView frames = editor.findViewById(R.id.rvFrame);
        // The wait requires the second thumbnail to be wider than this placeholder, so a real
        // picture has replaced it, and the first (a.png) to be wider still.
        int placeholder = app.getDrawable(AppUtils.placeholder).getIntrinsicWidth();
        await(() -> shownWidth(frames.getChildAt(0).findViewById(R.id.img_frames))
                > shownWidth(frames.getChildAt(1).findViewById(R.id.img_frames))
                && shownWidth(frames.getChildAt(1).findViewById(R.id.img_frames)) > placeholder);
        // Child 1 is b.png, so the main frame must switch to its 160 px width.
        frames.getChildAt(1).performClick();
        await(() -> shownWidth(frame) == 160);

        // A filter acts on the original photo, so it replaces the previous one; flip mirrors it.
        editor.findViewById(R.id.effect).performClick();
        Gallery filters = editor.findViewById(R.id.myGallery1);
        // The listener needs only the position, so the view passed is null; position 2 gives a
        // colour-matrix filter.
        filters.performItemClick(null, 2, 2);
        assertTrue(drawn(preview).contains("ColorMatrixColorFilter"));
        // Position 5's lighting filter must replace the earlier matrix filter, not stack on it.
        filters.performItemClick(null, 5, 5);
        String filtered = drawn(preview);
        assertTrue(filtered.contains("LightingColorFilter") && !filtered.contains("ColorMatrixColorFilter"));
        editor.findViewById(R.id.flip).performClick();
        // A horizontal mirror shows in the record as a scale of −1 on x.
        assertTrue(drawn(preview).contains("scale -1.0 1.0"));

        // The file does not exist, so the editor finishes at once.
        assertTrue(open(new File("none.jpg")).isFinishing()); // a photo that cannot be decoded
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void addsStickerAndTextAndSetsColourAndFont() throws Exception {
        PhotoFramesActivity editor = open(photo);
        StickerView stickers = editor.findViewById(R.id.sticker_view_new);
        editor.findViewById(R.id.emoji_smily).performClick();
        // The sticker button starts the pack picker for a result; the reply fed back below carries
        // "imgPath".
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(SelectStickerPackActivity.class.getName(), pick.getComponent().getClassName());
        String sticker = png(new File(app.getCacheDir(), "sticker.png"), 64, 48).getPath();
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("imgPath", sticker));
        // The added sticker becomes the current one and keeps the image's 64 px width.
        assertEquals(64, ((DrawableSticker) stickers.getCurrentSticker()).getWidth());
        editor.findViewById(R.id.btnTextColor).performClick(); // no text selected: no picker
        // With only an image sticker selected, the colour button opens no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Text: the add-text screen's answer (text, font index, colour) becomes a text sticker.
        editor.findViewById(R.id.text).performClick();
        editor.findViewById(R.id.btnTextAdd).performClick();
        Intent add = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(AddTextActivity.class.getName(), add.getComponent().getClassName());
        // Font index 1 and red come back; the text sticker must then draw with the editor's
        // current typeface.
        shadowOf(editor).receiveResult(add, Activity.RESULT_OK, new Intent().putExtra("text", "Hello").putExtra("textTypeface", 1).putExtra("textColor", Color.RED));
        await(() -> stickers.getCurrentSticker() instanceof TextSticker);
        TextSticker text = (TextSticker) stickers.getCurrentSticker();
        // The text is read from a private field because TextSticker offers no getter.
        java.lang.reflect.Field shown = TextSticker.class.getDeclaredField("text");
        shown.setAccessible(true);
        assertEquals("Hello", shown.get(text));
        assertEquals(Color.RED, paintOf(text).getColor());
        // Kept so the later font change can be told apart from it.
        Typeface first = editor.typeface;
        assertSame(first, paintOf(text).getTypeface());

        // Colour: the picker's OK colours the selected text (swatch 9: hue 240 of 12, blue).
        editor.findViewById(R.id.btnTextColor).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((ViewGroup) shadowOf(picker).getView()).getChildAt(9).performClick();
        // Child 9 is hue step 8, because child 0 holds the initial colour: 360 × 8 / 12 = 240°,
        // pure blue, applied on OK.
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.BLUE, paintOf(text).getColor());

        // Font style: a font from the list reaches the selected text.
        editor.findViewById(R.id.btnFontStyle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) editor.findViewById(R.id.rvFont)).getChildAt(2).performClick();
        // Tapping child 2 of the font list sets fontIndex to 2.
        assertEquals(2, EditorState.fontIndex);
        // The new typeface arrives later; the wait holds until the text's paint has moved off the
        // first font onto the editor's new one.
        await(() -> paintOf(text).getTypeface() != first && paintOf(text).getTypeface() == editor.typeface);
        // Different widths for the same text show that the fonts really render differently, not
        // just that they are distinct objects.
        assertNotEquals(width(first), width(editor.typeface), 0.5f); // Serif, then Sans Mono
    }

    @Test
    public void savesForMyWorkAndShareAndAsksOnBackBeforeSaving() throws Exception {
        PhotoFramesActivity editor = open(photo);
        // Saving writes the picture and opens the share screen with chooseType 1 and the file
        // name.
        editor.findViewById(R.id.save).performClick();
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(PhotoShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(1, share.getIntExtra("chooseType", 0));
        // "filename" is a bare name inside the storage folder named by app_path.
        File saved = new File(Environment.getExternalStorageDirectory() + "/" + app.getString(R.string.app_path), share.getStringExtra("filename"));
        try (FileInputStream in = new FileInputStream(saved)) {
            // 0xFF then 0xD8 is the JPEG start-of-image marker.
            assertEquals(0xFFD8, in.read() << 8 | in.read()); // a JPEG
        }
        editor.onBackPressed(); // saved: leaves without asking
        assertTrue(editor.isFinishing());
        // No confirm screen was started.
        assertNull(shadowOf(editor).getNextStartedActivity());

        // Before saving, Back asks; "save" (11) saves and "discard" (12) leaves.
        for (int button : new int[] {R.id.btnSaveFirst, R.id.btnDiscard}) {
            editor = open(photo);
            editor.onBackPressed();
            Intent ask = shadowOf(editor).getNextStartedActivity();
            assertEquals(ConfirmLeaveBeforeSave.class.getName(), ask.getComponent().getClassName());
            // The confirm screen is built from the exact intent the editor sent, and its answer is
            // handed back to the editor below.
            ConfirmLeaveBeforeSave confirm = Robolectric.buildActivity(ConfirmLeaveBeforeSave.class, ask).setup().get();
            confirm.findViewById(button).performClick();
            Intent answer = shadowOf(confirm).getResultIntent();
            boolean save = button == R.id.btnSaveFirst;
            assertEquals(save ? "11" : "12", answer.getStringExtra("code"));
            // Delivers the confirm screen's result code and data to the editor as an activity
            // result.
            shadowOf(editor).receiveResult(ask, shadowOf(confirm).getResultCode(), answer);
            Intent next = shadowOf(editor).getNextStartedActivity();
            // "save" goes on to the share screen; "discard" starts nothing and finishes the
            // editor.
            assertEquals(save ? PhotoShareActivity.class.getName() : null, next == null ? null : next.getComponent().getClassName());
            assertEquals(!save, editor.isFinishing());
        }
    }
}
