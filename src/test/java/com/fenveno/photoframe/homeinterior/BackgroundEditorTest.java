/*
 * Exercises PhotoBackgroundActivity, opened with state prepared as the frame list would leave it.
 * Before each test, a type 1 frame for package 7 is saved and read back, and its name and path go
 * into EditorState. A matching PNG is written under Global.wallpapersPath and the editor is built
 * visible. Tests click buttons, hand back results with receiveResult, and inspect the frame,
 * overlay, stickers, fonts and saved file, reading private TextSticker fields by reflection.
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
import androidx.recyclerview.widget.*;
import app.db.*;
import com.xiaopo.flying.sticker.*;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.*;
import javax.imageio.ImageIO;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

/** The background editor, opened as the frame list opens it for a type-1 frame. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundEditorTest {
    ActivityController<PhotoBackgroundActivity> controller;
    PhotoBackgroundActivity editor;
    StickerView stickers;

    /** A noisy PNG: over 1 KB, which the app takes as a complete copy. */
    static File png(File file, int w, int h) throws Exception {
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        // Neighbouring pixels differ, so compression cannot shrink the file below that size.
        for (int i = 0; i < w * h; i++) image.setRGB(i % w, i / w, i * 7919 % 65536);
        ImageIO.write(image, "png", file);
        return file;
    }

    static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txtNotifyMsg)).getText().toString();
    }

    static void idle() throws InterruptedException {
        // The sleep lets background work progress before the main looper runs what it posted.
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void openAsFrameListDoes() throws Exception {
        // The statics are reset here so that no value carries over from another test.
        Global.adConfig = new AdConfig();
        EditorState.packageId = 7;
        EditorState.fontIndex = 0;
        EditorState.textGradient = null;
        Global.database.saveFrame(new JSONObject().put("frame_id", 1).put("frame_name", "bg1.png").put("frame_path", "p"), 1, 7);
        // Reading the frame back gives EditorState the name and path in their stored form.
        FrameItem item = Global.database.getFrames(1, 7).get(0);
        EditorState.frameName = item.getFrameName();
        EditorState.encodedFramePath = item.getFramePath();
        // The file sits under the .7 folder and is named after the frame, which is where the
        // editor finds the frame for package 7.
        png(new File(Global.wallpapersPath + "/.7/bg1.png"), 160, 100);
        FontHost.install(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(PhotoBackgroundActivity.class, new Intent()).setup().visible();
        editor = controller.get();
        stickers = editor.findViewById(R.id.sticker_view_new);
        idle();
    }

    private void click(int id) {
        editor.findViewById(id).performClick();
    }

    /**
     * Reads a private field of the current sticker, which must be a TextSticker.
     */
    private Object field(String name) throws Exception {
        java.lang.reflect.Field f = TextSticker.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(stickers.getCurrentSticker());
    }

    /**
     * Clicks a button and returns the intent it started for a result, after checking the target
     * screen.
     */
    private Intent opened(int button, Class<?> screen) {
        click(button);
        Intent intent = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void frameShowsAndOverlaySliderSetsItsAlpha() throws Exception {
        ImageView frame = editor.findViewById(R.id.imgFrames);
        // Loops up to 250 rounds until the frame drawable is 160 wide, the width of the PNG
        // written in setup.
        for (int i = 0; i < 250 && frame.getDrawable().getIntrinsicWidth() != 160; i++) {
            AppUtils.captureView(editor.findViewById(R.id.galleryImageLayout)); // Ion loads on drawing
            idle();
        }
        assertEquals(100, frame.getDrawable().getIntrinsicHeight());

        SeekBar slider = editor.findViewById(R.id.seekOverlay);
        click(R.id.actionBG);
        assertEquals(View.VISIBLE, slider.getVisibility());
        // The overlay alpha is the progress divided by 10: 7 gives 0.7 and 1 gives 0.1.
        slider.setProgress(7);
        assertEquals(0.7f, editor.findViewById(R.id.imgOverlay).getAlpha(), 0.001f);
        slider.setProgress(1);
        assertEquals(0.1f, editor.findViewById(R.id.imgOverlay).getAlpha(), 0.001f);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // fonts draw as on a phone
    public void stickerTextColourAndFont() throws Exception {
        File sticker = png(new File(Global.stickersPath + "/.3/s.png"), 60, 40);
        // A picked sticker comes back as imgPath and is added as a DrawableSticker at its 60 pixel
        // width.
        shadowOf(editor).receiveResult(opened(R.id.emoji_smily, SelectStickerPackActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("imgPath", sticker.getPath()));
        assertEquals(60, ((DrawableSticker) stickers.getCurrentSticker()).getWidth());
        click(R.id.btnTextColor);
        assertEquals(editor.getString(R.string.msg_select_text), toastText()); // no text yet

        shadowOf(editor).receiveResult(opened(R.id.btnTextAdd, AddTextActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("text", "Hello").putExtra("textTypeface", 2).putExtra("textColor", Color.BLUE));
        // Waits up to 500 rounds for the text sticker to become current.
        for (int i = 0; i < 500 && !(stickers.getCurrentSticker() instanceof TextSticker); i++) idle();
        assertEquals("Hello", field("text"));
        Paint paint = (Paint) field("paint");
        assertEquals(Color.BLUE, paint.getColor());
        assertNotNull(paint.getTypeface());
        // The sticker's paint holds the editor's typeface object itself.
        assertSame(editor.typeface, paint.getTypeface());

        click(R.id.btnTextColor);
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((ViewGroup) shadowOf(picker).getView()).getChildAt(1).performClick(); // the first hue: red
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Color.RED, paint.getColor());
        // The picked colour goes both to the sticker's paint and to EditorState.textColor.
        assertEquals(Color.RED, EditorState.textColor);

        click(R.id.btnFontStyle);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.llFontStyle).getVisibility());
        Typeface before = editor.typeface;
        StickerTest.item(editor, R.id.rvFont, 3).performClick();
        // Waits for the editor to swap its typeface after the row 3 click.
        for (int i = 0; i < 500 && editor.typeface == before; i++) idle();
        assertEquals(3, EditorState.fontIndex);
        assertNotEquals(PhotoEditorTest.width(before), PhotoEditorTest.width(editor.typeface), 0.5f); // Sans Mono, then Sans Condensed
        assertSame(editor.typeface, paint.getTypeface());
    }

    @Test
    public void fontIndexPastTheListIsNotScrolledTo() {
        final List<Integer> scrolled = new ArrayList<>();
        ((RecyclerView) editor.findViewById(R.id.rvFont)).setLayoutManager(new GridLayoutManager(editor, 4) {
            public void scrollToPosition(int position) {
                scrolled.add(position);
            }
        });
        int count = editor.getResources().getStringArray(R.array.family_names).length;
        // First an index equal to the family count, one past the last row, then the last row
        // itself; each pause and resume applies EditorState.fontIndex again.
        for (int index = count; index >= count - 1; index--) {
            EditorState.fontIndex = index;
            controller.pause().resume();
        }
        // Only the in-range index is scrolled to: with 10 families, indexes 10 and 9 are tried and
        // only 9 is recorded.
        assertEquals(Arrays.asList(count - 1), scrolled);
    }

    @Test
    public void saveWritesWhereMyWorkListsAndOpensShare() {
        click(R.id.save);
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(PhotoShareActivity.class.getName(), share.getComponent().getClassName());
        // The share intent carries chooseType 1 and the name of the file saved under the app
        // folder in external storage.
        assertEquals(1, share.getIntExtra("chooseType", 0));
        File saved = new File(Environment.getExternalStorageDirectory() + "/" + editor.getString(R.string.app_path), share.getStringExtra("filename"));
        // The saved image is as wide as galleryImageLayout, so the layout is captured at its own
        // size.
        assertEquals(editor.findViewById(R.id.galleryImageLayout).getWidth(), BitmapFactory.decodeFile(saved.getPath()).getWidth());
    }
}
