/*
 * Starts the home screen under Robolectric and checks its entries, the share text, the privacy
 * dialog, ads consent, and the Back round trip through the exit screen. setUp resets the static
 * Global.adConfig and Global.nonPersonalizedAds, which the share text and consent checks read and
 * write. home() builds the activity and drains the main looper, and tap() clicks a view and
 * returns the next started intent.
 */
package com.fenveno.photoframe.homeinterior;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fenveno.photoframe.homeinterior.common.NotificationPrefs;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import app.db.AdConfig;
import app.db.AppUtils;

/** The home screen (AgreementActivity): its entries, share, policy, consent, and Back to the exit screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A fresh AdConfig holds no cached share link, which is why the first share check expects
        // the store link.
        Global.adConfig = new AdConfig();
        Global.nonPersonalizedAds = false;
    }

    private Activity home() {
        Activity home = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private Intent tap(Activity home, int id) {
        home.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void entriesOpenTheirScreensWithTypeAndTopics() {
        // Before showWallpapersKey is set, the wallpapers entry is hidden. Starting home must also
        // have created the default notification channel.
        assertEquals(View.GONE, home().findViewById(R.id.llWallpapers).getVisibility());
        assertNotNull(app.getSystemService(NotificationManager.class)
                .getNotificationChannel(app.getString(R.string.default_notification_channel_id)));

        // With the key set to 1, the entry shows, and the "background" topic preference is still
        // false before any entry is tapped.
        AppUtils.putInt(AppUtils.showWallpapersKey, 1, app);
        Activity home = home();
        assertEquals(View.VISIBLE, home.findViewById(R.id.llWallpapers).getVisibility());
        assertFalse(NotificationPrefs.getBooleanPref("background", false, app));

        // The wallpapers entry writes frame type 1 and the photo editor entry writes 0; the
        // category screen reads this value to choose its tables.
        assertEquals(CategoryActivity.class.getName(), tap(home, R.id.llWallpapers).getComponent().getClassName());
        assertEquals(1, AppUtils.getInt(AppUtils.frameTypeKey, -1, app));
        assertEquals(CategoryActivity.class.getName(), tap(home, R.id.llPhotoEditor).getComponent().getClassName());
        assertEquals(0, AppUtils.getInt(AppUtils.frameTypeKey, -1, app));
        assertEquals(ViewFilesActivity.class.getName(), tap(home, R.id.btn_my_work).getComponent().getClassName());
        assertEquals(StickerStoreActivity.class.getName(), tap(home, R.id.btn_sticker_store).getComponent().getClassName());

        // After the taps above, the "background", "dp" and "sticker_pack" topic preferences must
        // all be true.
        assertTrue(NotificationPrefs.getBooleanPref("background", false, app));
        assertTrue(NotificationPrefs.getBooleanPref("dp", false, app));
        assertTrue(NotificationPrefs.getBooleanPref("sticker_pack", false, app));
    }

    @Test
    public void shareTextCarriesCachedLinkElseStoreLink() throws Exception {
        Activity home = home();
        String message = app.getString(R.string.msg_share_app);
        // Without a cached link, the share text is the message followed by a space and the store
        // details URL for this package.
        assertEquals(message + " https://play.google.com/store/apps/details?id=" + app.getPackageName(), sharedText(home));

        JSONObject settings = new JSONObject();
        // Each named ad flag is saved as false, so the settings row holds only the values this
        // test cares about: tiny_url, auto_time and failed_request.
        for (String flag : new String[]{"active_admob", "active_fb", "is_admob_banner", "is_admob_inter", "is_admob_mrect",
                "is_admob_native", "is_admob_rewarded", "is_fb_banner", "is_fb_inter", "is_fb_mrect", "is_fb_native",
                "is_fb_hr_native", "is_online_frames_available"}) {
            settings.put(flag, false);
        }
        settings.put("admob_app_id", "").put("tiny_url", "https://tiny.example/app").put("auto_time", 30).put("failed_request", 3);
        Global.database.saveAdvSettings(settings, "2026-01-01 10:00:00");
        // Reloading adConfig from the database makes the share action see the saved tiny_url.
        Global.adConfig = Global.database.getAdvSettings();
        String text = sharedText(home);
        // With a cached link, the text must begin with the message and end with that link.
        assertTrue(text, text.startsWith(message) && text.endsWith("https://tiny.example/app"));
    }

    private String sharedText(Activity home) {
        home.findViewById(R.id.llShare).performClick();
        // Sharing must go through a chooser started for a result, with the ACTION_SEND intent and
        // its text carried in EXTRA_INTENT.
        ShadowActivity.IntentForResult chooser = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void privacyPolicyDialogShowsThePolicy() {
        Activity home = home();
        home.findViewById(R.id.imgPrivacyPolicy).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        String text = ((TextView) dialog.findViewById(R.id.txtHTML)).getText().toString();
        // The text must contain "Privacy policy" but no literal "<h3>", so the policy is shown as
        // rendered HTML rather than raw markup.
        assertTrue(text, text.contains("Privacy policy") && !text.contains("<h3>"));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
    }

    private void click(AlertDialog dialog, int button) {
        // The looper is idled after the click so that handlers posted by the button have run
        // before the next assertion.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void consentChoiceSetsNonPersonalizedAds() {
        Activity home = home();
        // The consent form must appear on first start. Its negative button turns non-personalized
        // ads on, and reopening it through imgGDPRPolicy and choosing the positive button turns
        // them off.
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(form.isShowing());
        click(form, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(Global.nonPersonalizedAds);

        home.findViewById(R.id.imgGDPRPolicy).performClick();
        form = ShadowAlertDialog.getLatestAlertDialog();
        click(form, DialogInterface.BUTTON_POSITIVE);
        assertFalse(Global.nonPersonalizedAds);

        // The stored choice is applied at the next start without asking again.
        Global.nonPersonalizedAds = true;
        home();
        assertFalse(Global.nonPersonalizedAds);
        // The latest dialog is still the earlier form, so the restart built no new dialog.
        assertEquals(form, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void backOpensExitScreenAndItsExitResultFinishesHome() {
        Activity home = home();
        home.onBackPressed();
        ShadowActivity.IntentForResult toExit = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ExitActivity.class.getName(), toExit.intent.getComponent().getClassName());
        // Back must start ExitActivity for a result with request code 5.
        assertEquals(5, toExit.requestCode);

        // The exit screen's Back returns a result intent carrying "12" under "code", and passing
        // that result to home must leave home running.
        Activity stay = Robolectric.buildActivity(ExitActivity.class, toExit.intent).setup().get();
        stay.findViewById(R.id.llBack).performClick();
        assertEquals("12", shadowOf(stay).getResultIntent().getStringExtra("code"));
        shadowOf(home).receiveResult(toExit.intent, shadowOf(stay).getResultCode(), shadowOf(stay).getResultIntent());
        assertFalse(home.isFinishing());

        Activity exit = Robolectric.buildActivity(ExitActivity.class, toExit.intent).setup().get();
        // btnExit must finish the exit screen with RESULT_OK, and that result must finish home.
        exit.findViewById(R.id.btnExit).performClick();
        assertTrue(exit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(exit).getResultCode());
        shadowOf(home).receiveResult(toExit.intent, shadowOf(exit).getResultCode(), shadowOf(exit).getResultIntent());
        assertTrue(home.isFinishing());
    }
}
