/*
 * Exercises AdDatabase through Global.database: each test saves rows built from JSON text and
 * reads them back through the matching getters. Results are compared as names joined with commas,
 * so order and content are checked together. The category, app and pack helpers fill every field
 * the save methods read, using fixed filler values and a path or banner derived from the id. Each
 * test first asserts that an empty table gives null, so it relies on starting with nothing stored.
 * The last test also drives the home and list screens.
 */
package app.db;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenveno.photoframe.homeinterior.AgreementActivity;
import com.fenveno.photoframe.homeinterior.CategoryActivity;
import com.fenveno.photoframe.homeinterior.Global;
import com.fenveno.photoframe.homeinterior.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

/** The SQLite cache, filled through its own save methods with JSON shaped as they read it. */
@RunWith(RobolectricTestRunner.class)
public class AdDatabaseTest {
    private static final String SHOWN = "is_trending:false,is_enable:true,is_delete:false";
    /** Name, flags: trending first, then by name ignoring case; disabled and deleted rows hidden. */
    private static final String[] ROWS = {"beta", SHOWN, "Alpha", SHOWN, "zeta", "is_trending:true,is_enable:true,is_delete:false",
            "off", "is_trending:true,is_enable:false,is_delete:false", "gone", "is_trending:true,is_enable:true,is_delete:true"};
    private final AdDatabase db = Global.database;

    /**
     * org.json accepts unquoted keys and words, so test rows are written without quotes; true,
     * false and digits still parse as booleans and numbers.
     */
    private static JSONObject json(String text) throws Exception { return new JSONObject(text); }

    private static <T> String names(List<T> list, Function<T, String> name) {
        return list.stream().map(name).collect(Collectors.joining(","));
    }

    /**
     * app_icon_url becomes p plus the id, which getFolderPath returns, as in wall p20 20.
     */
    private static JSONObject category(int id, String name, String flags) throws Exception {
        return json("{applist_category_id:" + id + ",applist_category_name:" + name + ",applist_category_icon:i"
                + ",applist_category_banner:b,app_icon_url:p" + id + "," + flags + "}");
    }

    private static JSONObject app(int id, int parent, String name, String flags) throws Exception {
        return json("{multi_apps_id:" + id + ",app_name:" + name + ",app_package:k,app_icon:i,app_banner:b,"
                + "applist_category_id:" + parent + ",app_icon_url:p" + id + "," + flags + "}");
    }

    /**
     * The banner is b plus the id and total_sticker is the id itself, so pack 1 reads back with
     * banner b1 and count 1.
     */
    private static JSONObject pack(int id, String name, String flags) throws Exception {
        return json("{sticker_app_id:" + id + ",sticker_app_name:" + name + ",sticker_package:k,sticker_wp_icon:w,"
                + "sticker_app_icon:i,sticker_app_banner:b" + id + ",total_sticker:" + id + "," + flags + "}");
    }

    @Test
    public void categoriesAndPackages() throws Exception {
        assertNull(db.getCategories(0));
        assertNull(db.getSubCategoryApps(0, 3));
        // Ids 1, 3, 5, 7 and 9 get beta, Alpha, zeta, off and gone as type 0, with their apps all
        // under category 3.
        for (int i = 0; i < ROWS.length; i += 2) {
            db.saveCategory(category(i + 1, ROWS[i], ROWS[i + 1]), 0);
            db.saveSubCategory(app(i + 1, 3, ROWS[i], ROWS[i + 1]), 0);
        }
        // Type 1 rows and an app under category 4 must stay out of the type 0, category 3 lists.
        db.saveCategory(category(20, "wall", SHOWN), 1);
        db.saveSubCategory(app(20, 3, "wall", SHOWN), 1);
        db.saveSubCategory(app(21, 4, "other", SHOWN), 0);
        // Saving id 1 again replaces beta with Bravo instead of adding a row.
        db.saveCategory(category(1, "Bravo", SHOWN), 0);
        db.saveSubCategory(app(1, 3, "Bravo", SHOWN), 0);
        // zeta is trending, so it leads; Alpha comes before Bravo with case ignored; off and gone
        // are hidden.
        assertEquals("zeta,Alpha,Bravo", names(db.getCategories(0), Category::getName));
        assertEquals("zeta,Alpha,Bravo", names(db.getSubCategoryApps(0, 3), PackageItem::getName));
        assertEquals("wall p20 20", names(db.getCategories(1), c -> c.getName() + " " + c.getFolderPath() + " " + c.getId()));
        assertEquals("wall p20 3", names(db.getSubCategoryApps(1, 3), a -> a.getName() + " " + a.getEncodedPath() + " " + a.getCategoryId()));
    }

    @Test
    public void framesAndStickers() throws Exception {
        assertNull(db.getFrames(0, 0));
        // Each string is id, name, type and parent package. Id 3 is saved twice, so the second
        // save moves it from package 8 to 9 and renames it a2.
        for (String frame : new String[] {"1 b 0 7", "2 B 0 7", "3 a 0 8", "4 c 1 7", "3 a2 0 9"}) {
            String[] v = frame.split(" ");
            db.saveFrame(json("{frame_id:" + v[0] + ",frame_name:" + v[1] + ",frame_path:p" + v[1] + "}"),
                    Integer.parseInt(v[2]), Integer.parseInt(v[3]));
        }
        // Parent 0 lists every type 0 frame, and frame 4 is left out as type 1. The expected order
        // puts B before a2 before b, which is code point order, not order with case ignored.
        assertEquals("B,a2,b", names(db.getFrames(0, 0), FrameItem::getFrameName));
        assertEquals("B,b", names(db.getFrames(0, 7), FrameItem::getFrameName));
        // The result is null, not an empty list, since frame 3 has left package 8.
        assertNull(db.getFrames(0, 8));
        assertEquals("3 9 pa2 0", names(db.getFrames(0, 9),
                f -> f.getFrameId() + " " + f.getMultiAppsId() + " " + f.getFramePath() + " " + f.getFrameType()));

        assertNull(db.getStickers(5));
        // Each string is id, name and pack; id 1 is saved twice, so only d remains, and sticker 3
        // belongs to pack 6.
        for (String sticker : new String[] {"1 b 5", "2 a 5", "3 c 6", "1 d 5"}) {
            String[] v = sticker.split(" ");
            db.saveSticker(json("{sticker_id:" + v[0] + ",sticker_image_name:" + v[1] + ",sticker_image_path:p" + v[1] + "}"),
                    Integer.parseInt(v[2]));
        }
        assertEquals("2 a pa,1 d pd", names(db.getStickers(5), s -> s.getId() + " " + s.getImageName() + " " + s.getEncodedPath()));
    }

    @Test
    public void stickerPacksAndDownloadedFlag() throws Exception {
        for (int i = 0; i < ROWS.length; i += 2) {
            // Only zeta, at i equal to 4, is marked as not for wp.
            db.saveStickerPack(pack(i + 1, ROWS[i], "is_for_wp:" + (i != 4) + ",is_free:true," + ROWS[i + 1]), "f");
        }
        db.saveStickerPack(pack(20, "paid", "is_for_wp:true,is_free:false," + SHOWN), "f");
        // true keeps only free, shown packs for wp: zeta is not for wp and paid is not free.
        assertEquals("Alpha,beta", names(db.getStickerPacks(true), StickerPackItem::getName));
        // With false, zeta stays in the list and comes first as the trending row.
        assertEquals("zeta", db.getStickerPacks(false).get(0).getName());

        assertNull(db.getDownloadedStickerPacks());
        // Id 99 matches no pack and must not add one.
        db.markStickerPackDownloaded("1");
        db.markStickerPackDownloaded("99");
        // Saving pack 1 again with a new name and folder keeps its downloaded flag and adds no
        // row, as the count of 3 shows.
        db.saveStickerPack(pack(1, "Beta", "is_for_wp:true,is_free:true," + SHOWN), "f2");
        assertEquals(3, db.getStickerPacks(false).size());
        assertEquals("Beta f2 1 true b1", names(db.getDownloadedStickerPacks(),
                p -> p.getName() + " " + p.getFolderPath() + " " + p.getStickerCount() + " " + p.isDownloaded() + " " + p.getBanner()));
    }

    @Test
    public void appsSettingsAndPlacements() throws Exception {
        assertNull(db.getTopApps());
        for (int i = 0; i < 5; i++) {
            // Ids 0 to 4 are saved with images padded by spaces.
            db.saveApp(json("{app_image:' i" + i + " ',app_url:u" + i + ",app_name:n" + i + "}"), i);
        }
        db.saveApp(json("{app_image:new,app_url:u,app_name:renamed}"), 0);
        // The resave of id 0 replaced that row in place. Images come back trimmed, and only ids 0
        // to 3 are listed, four rows in all.
        assertEquals("0 new u renamed,1 i1 u1 n1,2 i2 u2 n2,3 i3 u3 n3", names(db.getTopApps(),
                a -> a.getId() + " " + a.getAppImage() + " " + a.getAppUrl() + " " + a.getAppName()));

        assertNull(db.getAdvSettings());
        String settings = "{active_admob:%s,active_fb:%s,admob_app_id:a,is_admob_banner:true,is_admob_inter:true,"
                + "is_admob_mrect:false,is_admob_native:false,is_admob_rewarded:false,is_fb_banner:false,is_fb_inter:false,"
                + "is_fb_mrect:false,is_fb_native:false,is_fb_hr_native:false,tiny_url:%s,auto_time:%d,failed_request:%d,"
                + "is_online_frames_available:true}";
        // The second save replaces the first. auto_time maps to getIntervalMinutes, failed_request
        // to getMaxBannerRetries, tiny_url to getShareLink, and the second argument to
        // getLastSyncTime.
        db.saveAdvSettings(json(String.format(settings, false, true, "old", 1, 1)), "t1");
        db.saveAdvSettings(json(String.format(settings, true, false, "link", 30, 3)), "t2");
        AdConfig c = db.getAdvSettings();
        assertEquals("true false link 30 3 t2", c.isAdmobEnabled() + " " + c.isFacebookEnabled() + " " + c.getShareLink()
                + " " + c.getIntervalMinutes() + " " + c.getMaxBannerRetries() + " " + c.getLastSyncTime());

        assertNull(db.getPlacement("banner"));
        // An unknown placement resolves to an empty id.
        assertEquals("", AppUtils.resolveAdUnitId("banner"));
        db.savePlacement(json("{placement_name:banner,placement_id:x}"));
        // A second save under the same name replaces its id, and a save under another name leaves
        // it alone.
        db.savePlacement(json("{placement_name:banner,placement_id:y}"));
        db.savePlacement(json("{placement_name:inter,placement_id:z}"));
        assertEquals("y", AppUtils.resolveAdUnitId("banner"));
    }

    /** is_app_bg, stored under showWallpapersKey, shows the wallpapers entry; it writes frameTypeKey, the list reads it. */
    @Test
    public void homeKeysChooseTheList() throws Exception {
        // Stores 1 so that the home screen shows the wallpapers entry.
        AppUtils.putInt(AppUtils.showWallpapersKey, 1, RuntimeEnvironment.getApplication());
        db.saveCategory(category(1, "frames", SHOWN), 0);
        db.saveCategory(category(2, "walls", SHOWN), 1);
        db.saveCategory(category(3, "walls2", SHOWN), 1);
        Activity home = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.llWallpapers).getVisibility());
        home.findViewById(R.id.llWallpapers).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        Activity list = Robolectric.buildActivity(CategoryActivity.class, next).setup().get();
        // Two rows means the list shows the two type 1 categories, not the single type 0 one.
        assertEquals(2, ((RecyclerView) list.findViewById(R.id.rv_category)).getAdapter().getItemCount());
    }
}
