/*
 * Fills the app database with sticker packs and cached stickers, then drives
 * SelectStickerPackActivity and StickerStoreActivity through Robolectric. item() idles the main
 * looper, lays a list out at 320×2000 by hand so holders exist, and returns the row at one
 * position. text() reads that row's TextView text or, for an image, its content description. The
 * picker test covers pack order, the sticker grid, the store round trip, paging and the returned
 * path. The store test covers which packs are offered, the download badges, and a tap marking a
 * pack downloaded.
 */
package com.fenveno.photoframe.homeinterior;

import static android.view.View.MeasureSpec.*;
import static com.fenveno.photoframe.homeinterior.BackgroundEditorTest.toastText;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import java.io.File;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

/** The sticker picker (downloaded packs, their stickers, the chosen one) and the sticker store. */
@RunWith(RobolectricTestRunner.class)
public class StickerTest {
    static final int PACKS = R.id.rvStickerPacks, STORE = R.id.recycler_view_sticker_packages;

    static void savePack(int id, String name, boolean downloaded, boolean free) throws Exception {
        // %1$d reuses the id for the package name pkg.<id>; the name goes in unquoted, which
        // org.json accepts.
        Global.database.saveStickerPack(new JSONObject(String.format("{sticker_app_id:%d, sticker_app_name:%s, sticker_package:pkg.%1$d,"
                + "sticker_wp_icon:w, sticker_app_icon:i, sticker_app_banner:b, is_trending:false, is_for_wp:false, is_enable:true, is_delete:false,"
                + "is_free:%b, total_sticker:2}", id, name, free)), "folder");
        // Only packs marked here count as downloaded for the picker.
        if (downloaded) {
            Global.database.markStickerPackDownloaded(String.valueOf(id));
        }
    }

    static View item(Activity screen, int list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView view = screen.findViewById(list);
        // Laid out without a window; the 2000 px height gives room for the rows the tests ask for.
        view.measure(makeMeasureSpec(320, EXACTLY), makeMeasureSpec(2000, EXACTLY));
        view.layout(0, 0, 320, 2000);
        // Gives null, and so a NullPointerException, if that position was not laid out.
        return view.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(Activity screen, int list, int position, int id) {
        View view = item(screen, list, position).findViewById(id);
        // Image rows carry their file name as the content description.
        return view instanceof TextView ? ((TextView) view).getText().toString() : view.getContentDescription().toString();
    }

    static int badge(Activity store, int position) {
        return item(store, STORE, position).findViewById(R.id.txt_download_badge).getVisibility();
    }

    @Test
    public void pickerListsDownloadedPacksAndReturnsTheTappedSticker() throws Exception {
        savePack(1, "Zoo", true, true);
        savePack(2, "Bees", true, true);
        savePack(3, "Birds", false, true);
        // Each entry is a pack id then a file name; sticker ids follow the array index.
        String[] cached = {"2 a.png", "1 z2.png", "1 z1.png"};
        for (int i = 0; i < cached.length; i++) {
            String[] s = cached[i].split(" ");
            Global.database.saveSticker(new JSONObject().put("sticker_id", i).put("sticker_image_name", s[1])
                    .put("sticker_image_path", "path"), Integer.parseInt(s[0]));
        }
        Activity picker = Robolectric.buildActivity(SelectStickerPackActivity.class).setup().get();
        assertEquals("Bees", text(picker, PACKS, 0, R.id.txt_category_name));
        // The first pack's stickers show at once: Bees has only a.png.
        assertEquals("a.png", text(picker, R.id.rvStickers, 0, R.id.img_frames));

        picker.findViewById(R.id.llStickerStore).performClick();
        Intent store = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(StickerStoreActivity.class.getName(), store.getComponent().getClassName());
        // Plays the store's part by marking Ants downloaded before the result arrives; the list
        // then shows it.
        savePack(4, "Ants", true, true); // marked in the store
        shadowOf(picker).receiveResult(store, Activity.RESULT_OK, new Intent());
        assertEquals("Ants", text(picker, PACKS, 0, R.id.txt_category_name));
        // Ants has no cached stickers; fetching them needs the hidden server address.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The picker reports the failure through a toast and leaves no progress dialog showing.
        assertEquals(picker.getString(R.string.no_url), toastText());

        // The downloaded packs by name are Ants, Bees, Zoo; Birds was never downloaded and is left
        // out, so position 2 is Zoo.
        item(picker, PACKS, 2).performClick();
        assertEquals("Zoo", EditorState.stickerPackName);
        // z1.png is listed first even though z2.png was stored first.
        assertEquals("z1.png", text(picker, R.id.rvStickers, 0, R.id.img_frames));
        // Paging adds a loading card after the stickers (the next page needs the hidden address).
        assertTrue(item(picker, R.id.rvStickers, 2).findViewById(R.id.llCards).getHeight() > 0);
        item(picker, R.id.rvStickers, 1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The path is the stickers folder, then the pack's ".<id>" folder, then the file name.
        assertEquals(Global.stickersPath + "/.1/z2.png", shadowOf(picker).getResultIntent().getStringExtra("imgPath"));
    }

    @Test
    public void storeListsFreePacksAndTapMarksOneForThePicker() throws Exception {
        savePack(1, "Zoo", true, true);
        savePack(2, "Animals", false, true);
        savePack(3, "Paid", false, false);
        new File(Global.stickersPath + "/.2").mkdirs();
        for (int i = 0; i < 10; i++) { // pack 2's files are on the device already
            new File(Global.stickersPath + "/.2/" + i + ".png").createNewFile();
        }
        Activity store = Robolectric.buildActivity(StickerStoreActivity.class).setup().get();
        // Only the free packs are listed: Zoo and Animals, not Paid.
        assertEquals(2, ((RecyclerView) store.findViewById(STORE)).getAdapter().getItemCount());
        assertEquals("Animals", text(store, STORE, 1, R.id.txt_category_name));
        // The download badge shows on Zoo, already downloaded, and stays hidden on Animals until
        // the tap.
        assertEquals(View.VISIBLE, badge(store, 0));
        assertEquals(View.GONE, badge(store, 1));

        item(store, STORE, 1).performClick();
        assertEquals(View.VISIBLE, badge(store, 1));
        // Sorted by name, Animals comes before Zoo in the downloaded packs the picker reads.
        assertEquals("Animals", Global.database.getDownloadedStickerPacks().get(0).getName()); // what the picker lists
    }
}
