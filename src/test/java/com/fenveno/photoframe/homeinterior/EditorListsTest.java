/*
 * Drives the category, package and frame list screens under Robolectric against a cache filled
 * through the Global.database save methods. Each test checks which rows are shown and in what
 * order, the extras and EditorState fields set by a tap, and the screen started next. The helpers
 * build the JSON rows, start an activity and drain the main looper, lay a RecyclerView out so
 * every row exists, and read the row captions. The frame type preference, set to 0 in setUp and to
 * 1 by the wallpaper test, decides which cached tables the screens read. EditorState is static and
 * shared, so its fields must be set before the frame screen starts.
 */
package com.fenveno.photoframe.homeinterior;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.db.AppUtils;

/** The category list, package list, frame list with paging, and the hand-offs between them. */
@RunWith(RobolectricTestRunner.class)
public class EditorListsTest {
    private Global app;

    @Before
    public void setUp() {
        // The cast needs the test application to be a Global instance; it also supplies the
        // context that the AppUtils preferences and later string and cache-dir lookups use.
        app = (Global) RuntimeEnvironment.getApplication();
        // Type 0 selects the photo-frame tables, so fixtures saved with type 1 must stay out of
        // these lists.
        AppUtils.putInt(AppUtils.frameTypeKey, 0, app);
    }

    /**
     * Takes alternating key and value arguments, so json("a", 1, "b", true) gives
     * {"a":1,"b":true}. An odd count throws at kv[i + 1], and a key that is not a String fails the
     * cast.
     */
    private static JSONObject json(Object... kv) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    /**
     * Saves one category row that is not deleted and has fixed icon and banner paths. The trending
     * and enabled flags are the inputs the order and filtering checks depend on.
     */
    private void category(int type, int id, String name, boolean trending, boolean enabled) throws Exception {
        Global.database.saveCategory(json("applist_category_id", id, "applist_category_name", name,
                "applist_category_icon", "i.png", "applist_category_banner", "b.png", "app_icon_url", "c/",
                "is_trending", trending, "is_enable", enabled, "is_delete", false), type);
    }

    /**
     * Saves a package row linked to its category through applist_category_id; app_package is
     * derived from the id, so id 21 gives "p21".
     */
    private void pack(int type, int id, int categoryId, String name, boolean trending) throws Exception {
        Global.database.saveSubCategory(json("multi_apps_id", id, "app_name", name, "app_package", "p" + id,
                "app_icon", "i.png", "app_banner", "b.png", "applist_category_id", categoryId,
                "app_icon_url", "p/", "is_trending", trending, "is_enable", true, "is_delete", false), type);
    }

    /**
     * The frame path is "f/" plus the name, so the frame "a.png" is stored as "f/a.png", which the
     * gallery test later expects in EditorState.encodedFramePath.
     */
    private void frame(int type, int packageId, int id, String name) throws Exception {
        Global.database.saveFrame(json("frame_id", id, "frame_name", name, "frame_path", "f/" + name), type, packageId);
    }

    /**
     * setup() runs create, start and resume, and visible() attaches the window so that views get a
     * real width. Idling the main looper then runs any work posted during startup, such as filling
     * the adapter.
     */
    private static <T extends Activity> T start(Class<T> c, Intent intent) {
        T a = Robolectric.buildActivity(c, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** The list's rows in adapter order, laid out tall enough to hold them all. */
    private static List<View> rows(Activity a, int listId) {
        RecyclerView rv = a.findViewById(listId);
        // The list is forced to an exact height of 20000 px so the layout manager lays out every
        // row rather than only those on screen; findViewByPosition returns null for a row that was
        // never laid out.
        rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, rv.getWidth(), 20000);
        List<View> rows = new ArrayList<>();
        // Without an adapter the loop stops at once and the result is empty.
        for (int i = 0; rv.getAdapter() != null && i < rv.getAdapter().getItemCount(); i++) {
            rows.add(rv.getLayoutManager().findViewByPosition(i));
        }
        return rows;
    }

    /** Names shown by the rows (card caption or frame image description); the loading footer is skipped. */
    private static List<String> names(List<View> rows) {
        List<String> out = new ArrayList<>();
        for (View row : rows) {
            // Frame rows are recognised by img_frames and named by its content description.
            // Category rows use txt_category_name and package rows use txt_sub_category_name. A
            // row with none of these, such as the loading footer, adds nothing.
            View frame = row.findViewById(R.id.img_frames);
            TextView caption = row.findViewById(R.id.txt_category_name);
            if (caption == null) caption = row.findViewById(R.id.txt_sub_category_name);
            if (frame != null) out.add(String.valueOf(frame.getContentDescription()));
            else if (caption != null) out.add(caption.getText().toString());
        }
        return out;
    }

    private static String lastToast() {
        // Reads the message view of the custom toast layout; this throws NullPointerException when
        // no toast has been shown.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txtNotifyMsg)).getText().toString();
    }

    private static Intent next(Activity a, Class<?> expected) {
        // Takes the started intent off the shadow's queue, so each call consumes one launch.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void categoryListShowsCacheInQueryOrderAndOpensItsPackages() throws Exception {
        // Across these five rows, only type 0 rows that are enabled may appear. Trending rows come
        // first, so "hidden" is left out despite being trending, and "zeta" leads "Alpha" and
        // "beta".
        category(0, 1, "beta", false, true);
        category(0, 2, "Alpha", false, true);
        category(0, 3, "zeta", true, true);
        category(0, 4, "hidden", true, false);
        category(1, 5, "wallpapers", true, true);

        CategoryActivity a = start(CategoryActivity.class, null);
        List<View> rows = rows(a, R.id.rv_category);
        assertEquals(Arrays.asList("zeta", "Alpha", "beta"), names(rows));

        // Row 1 is "Alpha", which has id 2; the tap must pass that id as the category_id extra and
        // also store it in EditorState.
        rows.get(1).performClick();
        assertEquals(2, next(a, SubCategoryActivity.class).getIntExtra("category_id", -1));
        assertEquals(2, EditorState.categoryId);
        assertEquals("Alpha", EditorState.categoryName);
    }

    @Test
    public void packageListShowsCacheInQueryOrderAndOpensItsFrames() throws Exception {
        // The package with id 23 belongs to category 8, and the one with id 24 is type 1, so the
        // expected list holds three rows with the trending "top" first.
        pack(0, 20, 7, "plain b", false);
        pack(0, 21, 7, "Plain a", false);
        pack(0, 22, 7, "top", true);
        pack(0, 23, 8, "other category", true);
        pack(1, 24, 7, "wallpaper pack", true);

        SubCategoryActivity a = start(SubCategoryActivity.class, new Intent().putExtra("category_id", 7));
        List<View> rows = rows(a, R.id.recycler_view_special_package);
        assertEquals(Arrays.asList("top", "Plain a", "plain b"), names(rows));

        // Row 1 is "Plain a" (id 21). The next-screen intent carries nothing checked here; the
        // hand-off happens through EditorState.
        rows.get(1).performClick();
        next(a, SelectFrameActivity.class);
        assertEquals(21, EditorState.packageId);
        assertEquals("Plain a", EditorState.packageName);
        assertEquals("Plain a", EditorState.packageTitle);
    }

    /**
     * The frame screen is started with a null intent, so the package id and the title it shows
     * must already be in the static EditorState.
     */
    private SelectFrameActivity frameList(int packageId) {
        EditorState.packageId = packageId;
        EditorState.packageTitle = "Pack";
        return start(SelectFrameActivity.class, null);
    }

    /**
     * The rows are laid out again before the tap so that the clicked view exists. The looper is
     * idled so the photo chooser dialog is shown before the latest dialog is read.
     */
    private Dialog tapFrame(SelectFrameActivity a, int position) {
        rows(a, R.id.recycler_view_frames).get(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * An 8x8 bitmap compressed to PNG gives real image bytes that decode. The quality value of 100
     * is ignored for the lossless PNG format.
     */
    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void frameTapAsksForPhotoAndGalleryAnswerOpensPhotoEditor() throws Exception {
        frame(0, 30, 1, "b.png");
        frame(0, 30, 2, "B.png");
        frame(0, 30, 3, "a.png");
        frame(0, 31, 4, "other package.png");
        frame(1, 30, 5, "wallpaper.png");

        SelectFrameActivity a = frameList(30);
        // The frames are ordered by binary name, so "B.png" (id 2) comes before "a.png" (id 3) and
        // "b.png" (id 1); the order does not follow the ids.
        assertEquals(Arrays.asList("B.png", "a.png", "b.png"), names(rows(a, R.id.recycler_view_frames)));

        // Position 1 is "a.png" with id 3, which EditorState keeps as the string "3".
        Dialog chooser = tapFrame(a, 1);
        assertEquals("3", EditorState.frameId);
        assertEquals("a.png", EditorState.frameName);
        assertEquals("f/a.png", EditorState.encodedFramePath);
        assertTrue(chooser.isShowing());
        // Choosing the gallery must close the chooser and start an ACTION_PICK request for a
        // result.
        chooser.findViewById(R.id.btn_gallery).performClick();
        assertFalse(chooser.isShowing());

        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File photo = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(png());
        }
        // The picked file URI is returned as the result data. The editor must receive it as the
        // "pic" string, with "index" set to the tapped position, 1.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent editor = next(a, PhotoFramesActivity.class);
        assertEquals(Uri.fromFile(photo).toString(), editor.getStringExtra("pic"));
        assertEquals(1, editor.getIntExtra("index", -1));
    }

    @Test
    public void cameraAsksPermissionThenItsAnswerOpensPhotoEditor() throws Exception {
        frame(0, 40, 1, "a.png");
        SelectFrameActivity a = frameList(40);

        // With the camera not yet granted, tapping the camera button must request the permission.
        // Robolectric records that request as a started ACTION_REQUEST_PERMISSIONS intent with
        // request code 2.
        tapFrame(a, 0).findViewById(R.id.btn_camera).performClick();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(a).getNextStartedActivity().getAction());
        assertEquals(2, shadowOf(a).getLastRequestedPermission().requestCode);
        // The grant is applied to the shadow first so that any permission check inside the
        // callback passes; the callback is then called directly with the same request code.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        a.onRequestPermissionsResult(2, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});

        ShadowActivity.IntentForResult capture = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The queue is cleared so that the following null check sees only what the cancelled
        // result starts.
        shadowOf(a).clearNextStartedActivities();
        // A cancelled capture must start nothing and show the failed-operation toast.
        shadowOf(a).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(app.getString(R.string.msg_failed_operation), lastToast());

        // The permission is already granted on this second try, so the tap goes straight to the
        // capture intent.
        tapFrame(a, 0).findViewById(R.id.btn_camera).performClick();
        capture = shadowOf(a).getNextStartedActivityForResult();
        // The capture intent names an output URI. The test writes the PNG there itself and then
        // returns RESULT_OK with no data, and the editor's "pic" must be a file path to bytes of
        // the same length.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        byte[] png = png();
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            out.write(png);
        }
        shadowOf(a).receiveResult(capture.intent, Activity.RESULT_OK, null);
        Intent editor = next(a, PhotoFramesActivity.class);
        assertEquals(png.length, new File(editor.getStringExtra("pic")).length());
        assertEquals(0, editor.getIntExtra("index", -1));
    }

    @Test
    public void wallpaperChainReadsBackgroundTablesThroughEachHandOffAndOpensBackgroundEditor() throws Exception {
        // With type 1, each fixture has a twin saved as type 0 that must stay hidden at its step:
        // category 6, the package with id 51 under category 5, and the frame with id 2 under
        // package 50.
        AppUtils.putInt(AppUtils.frameTypeKey, 1, app);
        category(1, 5, "walls", false, true);
        category(0, 6, "frames", false, true);
        pack(1, 50, 5, "wall pack", false);
        pack(0, 51, 5, "frame pack", false);
        frame(1, 50, 1, "wall.png");
        frame(0, 50, 2, "frame.png");

        CategoryActivity categories = start(CategoryActivity.class, null);
        List<View> rows = rows(categories, R.id.rv_category);
        assertEquals(Arrays.asList("walls"), names(rows));
        rows.get(0).performClick();
        // Each screen is started from the intent the previous screen produced, so the real extras
        // carry the hand-off.
        SubCategoryActivity packages = start(SubCategoryActivity.class, next(categories, SubCategoryActivity.class));
        rows = rows(packages, R.id.recycler_view_special_package);
        assertEquals(Arrays.asList("wall pack"), names(rows));
        rows.get(0).performClick();
        SelectFrameActivity frames = start(SelectFrameActivity.class, next(packages, SelectFrameActivity.class));
        // The frame screen's title must be the name of the tapped package.
        assertEquals("wall pack", ((TextView) frames.findViewById(R.id.txtTitle)).getText().toString());
        rows = rows(frames, R.id.recycler_view_frames);
        assertEquals(Arrays.asList("wall.png"), names(rows));

        // In wallpaper mode a frame tap must open PhotoBackgroundActivity directly, and no dialog
        // may appear, including the photo chooser.
        rows.get(0).performClick();
        next(frames, PhotoBackgroundActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void scrollingToTheEndAddsLoadingFooterAndAsksForNextPage() throws Exception {
        // The %02d padding gives names from "01.png" to "20.png", so the binary name order matches
        // the id order.
        for (int i = 1; i <= 20; i++) frame(0, 60, i, String.format("%02d.png", i));
        SelectFrameActivity a = frameList(60);
        RecyclerView rv = a.findViewById(R.id.recycler_view_frames);
        // The first page shows all 20 cached frames without a toast.
        assertEquals(20, rv.getAdapter().getItemCount());
        assertNull(ShadowToast.getLatestToast());

        // Scrolling far past the end must append one loading footer, making 21 items, and request
        // the next page, which here ends in the no_url toast. The footer is row 20 and holds
        // progressBar.
        rv.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(21, rv.getAdapter().getItemCount());
        assertEquals(app.getString(R.string.no_url), lastToast());
        assertNotNull(rows(a, R.id.recycler_view_frames).get(20).findViewById(R.id.progressBar));

        // A second scroll to the end while the footer is present must not add another item.
        rv.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(21, rv.getAdapter().getItemCount());
    }

    @Test
    public void emptyCacheShowsNoUrlWithoutWaitDialogAndBackCloses() {
        // Package 99 has no frames and the database is empty, so each of the three screens starts
        // with nothing cached.
        EditorState.packageId = 99;
        for (Class<? extends Activity> c : Arrays.asList(CategoryActivity.class, SubCategoryActivity.class, SelectFrameActivity.class)) {
            // Clearing the recorded dialogs makes getLatestDialog refer to the current screen.
            ShadowDialog.reset();
            Activity a = start(c, null);
            assertEquals(c.getSimpleName(), app.getString(R.string.no_url), lastToast());
            // Each screen must create a ProgressDialog, but it must not be showing once the empty
            // load has finished.
            Dialog wait = ShadowDialog.getLatestDialog();
            assertTrue(c.getSimpleName(), wait instanceof ProgressDialog);
            assertFalse(c.getSimpleName(), wait.isShowing());
            a.findViewById(R.id.llBack).performClick();
            assertTrue(c.getSimpleName(), a.isFinishing());
        }
    }
}
