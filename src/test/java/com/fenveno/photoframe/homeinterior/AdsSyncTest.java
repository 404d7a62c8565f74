/*
 * Checks when Global.fetchAdsIfDue sends a request and how Global.fetchAds stores the answer.
 * fetchedAfter saves settings with a chosen sync time and auto_time, then fetched runs the check.
 * A request shows up as Global.adConfig holding a last sync time of null. responseIsParsedAndSaved
 * puts its own queue into Global by reflection, then pumps the main looper until the stored
 * is_app_bg value changes.
 */
package com.fenveno.photoframe.homeinterior;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;

import app.db.AppUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Global.fetchAdsIfDue's interval rule, read from the seam fetchAds gives: it replaces
 * Global.adConfig (just read from the cache) with a new, empty AdConfig. The response parsing runs
 * through Global's own request queue, whose network the test answers as the server would.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsSyncTest {
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /** Stores settings as the response listener does, then runs the check. */
    private boolean fetchedAfter(String syncTime, int interval) throws Exception {
        Global.database.saveAdvSettings(new JSONObject("{active_admob:true,active_fb:false,admob_app_id:a,"
                + "is_admob_banner:true,is_admob_inter:true,is_admob_mrect:false,is_admob_native:false,"
                + "is_admob_rewarded:false,is_fb_banner:false,is_fb_inter:false,is_fb_mrect:false,is_fb_native:false,"
                + "is_fb_hr_native:false,tiny_url:u,failed_request:3,is_online_frames_available:true}")
                .put("auto_time", interval), syncTime);
        return fetched();
    }

    private boolean fetched() {
        Global.fetchAdsIfDue("pkg");
        return Global.adConfig != null && Global.adConfig.getLastSyncTime() == null;
    }

    private String minutesFromNow(int minutes) {
        // Minutes are turned into milliseconds as a long, so -30 gives a time 1,800,000 ms in the
        // past.
        return sdf.format(new Date(System.currentTimeMillis() + minutes * 60000L));
    }

    @Test
    public void intervalRule() throws Exception {
        // With an empty last sync time and no settings stored, a request goes out.
        Global.lastSyncTime = "";
        assertTrue("nothing stored", fetched());
        // The listener saves the settings with the time of the check that sent the request.
        assertFalse("just synced", fetchedAfter(Global.lastRequestTime, 30));
        assertTrue("empty sync time", fetchedAfter("", 30));
        // At 30 minutes the interval has fully passed and the check fires; at 29 it is one minute
        // short.
        assertFalse("29 of 30 minutes", fetchedAfter(minutesFromNow(-29), 30));
        assertTrue("30 of 30 minutes", fetchedAfter(minutesFromNow(-30), 30));
        // A negative interval fetches at once and leaves Global.intervalMinutes at 0.
        assertTrue("negative interval", fetchedAfter(minutesFromNow(0), -5));
        assertEquals(0, Global.intervalMinutes);
        // A sync time in the future, or one that fails to parse, gives no request even with
        // interval 0.
        assertFalse("sync time ahead", fetchedAfter(minutesFromNow(10), 0));
        assertFalse("unparseable", fetchedAfter("yesterday", 0));
    }

    @Test
    public void responseIsParsedAndSaved() throws Exception {
        // The answer is held in an array so the lambda sees the second answer once it is replaced.
        final String[] answer = {"{success:0,is_app_bg:1}"};
        // Every request gets the current answer as its body, with no cache and one network thread.
        RequestQueue queue = new RequestQueue(new NoCache(), request -> new NetworkResponse(answer[0].getBytes()), 1);
        queue.start();
        java.lang.reflect.Field field = Global.class.getDeclaredField("requestQueue");
        field.setAccessible(true);
        // requestQueue is a private static field, hence setAccessible and a null receiver.
        field.set(null, queue);

        Global.fetchAds("pkg");
        assertEquals(1, waitForInt(AppUtils.showWallpapersKey));
        // success 0 still stores is_app_bg but saves no settings.
        assertNull("no settings unless success is 1", Global.database.getAdvSettings());

        answer[0] = "{success:1,is_app_bg:0,app_list:[{app_image:' i ',app_url:u,app_name:n}],result:{active_admob:true,"
                + "active_fb:true,admob_app_id:a,is_admob_banner:true,is_admob_inter:false,is_admob_mrect:false,"
                + "is_admob_native:false,is_admob_rewarded:false,is_fb_banner:false,is_fb_inter:true,is_fb_mrect:false,"
                + "is_fb_native:false,is_fb_hr_native:false,tiny_url:t,auto_time:30,failed_request:3,"
                + "is_online_frames_available:true,placement_list:[{placement_name:p,placement_id:id1}]}}";
        Global.fetchAds("pkg");
        assertEquals(0, waitForInt(AppUtils.showWallpapersKey));
        assertEquals("t", Global.database.getAdvSettings().getShareLink());
        assertEquals("id1", AppUtils.resolveAdUnitId("p"));
        // The padded app image ' i ' is stored as i.
        assertEquals("i", Global.database.getTopApps().get(0).getAppImage());
        queue.stop();
    }

    /** The listener runs on the main looper once the queue's thread has the answer. */
    private int waitForInt(String key) throws InterruptedException {
        // Polls up to 100 times, 20 ms apart, draining the main looper each time, until the value
        // differs from what it was on entry. That is about two seconds at most, and the last read
        // is returned either way.
        int before = AppUtils.getInt(key, -1, RuntimeEnvironment.getApplication());
        for (int i = 0; i < 100 && AppUtils.getInt(key, -1, RuntimeEnvironment.getApplication()) == before; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return AppUtils.getInt(key, -1, RuntimeEnvironment.getApplication());
    }
}
