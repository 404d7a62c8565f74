package com.fenveno.photoframe.homeinterior;

import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Job 15: Global.fetchAdsIfDue's interval rule. The request can't reach a server and its listener is
 * out of reach, so "fetched" is read from the seam fetchAds gives: it replaces Global.adConfig (just
 * read from the cache) with a new, empty AdConfig.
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
        return sdf.format(new Date(System.currentTimeMillis() + minutes * 60000L));
    }

    @Test
    public void intervalRule() throws Exception {
        Global.lastSyncTime = "";
        assertTrue("nothing stored", fetched());
        // The listener saves the settings with the time of the check that sent the request.
        assertFalse("just synced", fetchedAfter(Global.lastRequestTime, 30));
        assertTrue("empty sync time", fetchedAfter("", 30));
        assertFalse("29 of 30 minutes", fetchedAfter(minutesFromNow(-29), 30));
        assertTrue("30 of 30 minutes", fetchedAfter(minutesFromNow(-30), 30));
        assertTrue("negative interval", fetchedAfter(minutesFromNow(0), -5));
        assertEquals(0, Global.intervalMinutes);
        assertFalse("sync time ahead", fetchedAfter(minutesFromNow(10), 0));
        assertFalse("unparseable", fetchedAfter("yesterday", 0));
    }
}
