/*
 * Runs the app's home screen. On creation it asks for ad-consent status, creates the notification
 * channel and wires buttons that open the editor, wallpaper, saved-work, sticker-store and share
 * screens, subscribing to a notification topic the first time some of them are tapped.
 * Interstitial ads come from AdMob or Facebook, chosen by a network flag in Global's data store
 * that alternates after each show. launchWithAd stores a target intent in pendingIntent,
 * pendingRequestCode and finishAfterAd, then a one-second AdDelayTask calls showInterstitialAd,
 * and each way an ad ends (closed, dismissed, failed or never shown) calls proceedToNextScreen to
 * start that intent and clear the fields.
 */
package com.fenveno.photoframe.homeinterior;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import app.db.AppUtils;
import com.fenveno.photoframe.homeinterior.common.NetworkChecker;
import com.fenveno.photoframe.homeinterior.common.NotificationPrefs;
import com.fenveno.photoframe.homeinterior.common.ToastHelper;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.net.MalformedURLException;
import java.net.URL;

public class AgreementActivity extends Activity {
    /**
     * Static, so the value outlives any single activity instance. It is set true by AdMob's
     * onAdLoaded and false on close or load failure, and while it is true loadAdmobInterstitial
     * returns at once instead of building a new ad.
     */
    private static boolean adLoaded = false;
    String facebookAdUnitId, admobAdUnitId;
    NetworkChecker networkChecker = null;
    String screenKey = "AgreementActivity";
    private InterstitialAd admobInterstitial = null;
    private com.facebook.ads.InterstitialAd facebookInterstitial = null;
    private ConsentForm consentForm;
    private Context context;
    /**
     * Target screen held while an ad is on screen; proceedToNextScreen starts it and sets it back
     * to null.
     */
    Intent pendingIntent = null;
    /**
     * A value above 0 makes proceedToNextScreen use startActivityForResult with it; 0 means a
     * plain startActivity.
     */
    int pendingRequestCode = 0;
    /**
     * When true, proceedToNextScreen finishes this activity, after launching pendingIntent or on
     * its own if no intent is pending.
     */
    Boolean finishAfterAd = false;
    /**
     * Starts true and is rewritten by loadInterstitialAd from the check on the resolved ad unit
     * id. When false, launchWithAd skips the delay and the ad and moves on directly.
     */
    Boolean adReady = true;


    /**
     * Asks the consent SDK for the status tied to the publisher id in resources. The answer is
     * asynchronous, so Global.nonPersonalizedAds may still hold its old value while the first ads
     * are requested.
     */
    private void requestConsent() {
        String[] publisherIds = {getResources().getString(R.string.a_PublisherID)};
        ConsentInformation.getInstance(AgreementActivity.this).requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                switch (consentStatus) {
                    case PERSONALIZED:
                        setPersonalizedConsent();
                        break;
                    case NON_PERSONALIZED:
                        setNonPersonalizedConsent();
                        break;
                    case UNKNOWN:
                        // An unknown status opens the form only for requests in the EEA or of
                        // unknown location; elsewhere it is stored as personalized without asking.
                        if (ConsentInformation.getInstance(getBaseContext()).isRequestLocationInEeaOrUnknown()) {
                            showConsentForm();
                        } else {
                            setPersonalizedConsent();
                        }
                        break;
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {

            }
        });
    }

    /**
     * Reads context and networkChecker inside its click handlers, so onCreate assigns both before
     * calling this.
     */
    private void setupViews() {

        AppUtils.initScreenSize();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is also used as its display name. Channels exist only from Android
            // 8.0 (API 26), so older versions skip this block.
            NotificationChannel channel = new NotificationChannel(getResources().getString(R.string.default_notification_channel_id), getResources().getString(R.string.default_notification_channel_id), NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }






        findViewById(R.id.llPhotoEditor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only preloads an ad for a later launchWithAd; the navigation below does not
                // wait for it. The adConfig null check is needed because loadInterstitialAd
                // dereferences Global.adConfig.
                if (networkChecker.isConnected() && Global.adConfig != null) {
                    loadInterstitialAd();
                }
                // Subscribes only while the stored "dp" flag is false, so a repeat tap does not
                // subscribe again if that flag has since been set.
                if (!NotificationPrefs.getBooleanPref("dp", false, context)) {
                    NotificationPrefs.subscribeToTopic("dp", context);
                }
                // frameTypeKey tells CategoryActivity which list to show: 0 here for the
                // editor, 1 for wallpapers.
                AppUtils.putInt(AppUtils.frameTypeKey, 0, context);
                Intent intent = new Intent(AgreementActivity.this, CategoryActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        // A stored value of 1 shows the wallpapers tile; any other value, including the default 0,
        // hides it.
        Global.wallpaperOption = AppUtils.getInt(AppUtils.showWallpapersKey, 0, context);
        if (Global.wallpaperOption == 1) {
            findViewById(R.id.llWallpapers).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.llWallpapers).setVisibility(View.GONE);
        }
        findViewById(R.id.llWallpapers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (networkChecker.isConnected() && Global.adConfig != null) {
                    loadInterstitialAd();
                }
                // Same once-only topic subscription as the editor button, using the "background"
                // flag.
                if (!NotificationPrefs.getBooleanPref("background", false, context)) {
                    NotificationPrefs.subscribeToTopic("background", context);
                }
                AppUtils.putInt(AppUtils.frameTypeKey, 1, context);
                Intent intent = new Intent(AgreementActivity.this, CategoryActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        findViewById(R.id.imgPrivacyPolicy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showPrivacyPolicy();
            }

        });
        findViewById(R.id.btn_my_work).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AgreementActivity.this, ViewFilesActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

            }
        });
        findViewById(R.id.btn_sticker_store).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the sticker store loads no interstitial, unlike the editor and wallpaper
                // buttons.
                if (!NotificationPrefs.getBooleanPref("sticker_pack", false, context)) {
                    NotificationPrefs.subscribeToTopic("sticker_pack", context);
                }
                Intent intent = new Intent(AgreementActivity.this, StickerStoreActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        findViewById(R.id.llShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares a plain-text message built by buildShareText through the system chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/*");
                intent.putExtra(Intent.EXTRA_TEXT, buildShareText());
                try {
                    // Request code 11 is not handled in onActivityResult, so whatever the chooser
                    // returns is ignored.
                    startActivityForResult(Intent.createChooser(intent, "Share Via"), 11);
                } catch (ActivityNotFoundException e) {
                    ToastHelper.showToast(AgreementActivity.this, getResources().getString(R.string.msg_error));
                } catch (Exception e2) {
                    e2.printStackTrace();
                }


            }
        });

        // The GDPR button is shown only where the consent form can apply, matching the
        // unknown-status rule in requestConsent.
        if (ConsentInformation.getInstance(getBaseContext()).isRequestLocationInEeaOrUnknown()) {
            findViewById(R.id.imgGDPRPolicy).setVisibility(View.VISIBLE);
            findViewById(R.id.imgGDPRPolicy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showConsentForm();
                }

            });
        } else {
            findViewById(R.id.imgGDPRPolicy).setVisibility(View.GONE);
        }
    }

    /**
     * Builds a form that offers both personalized and non-personalized ads. load is asynchronous,
     * and the form appears only once onConsentFormLoaded calls displayConsentForm.
     */
    private void showConsentForm() {
        URL privacyUrl = null;
        try {
            privacyUrl = new URL("https://app.example/privacy-policy/");
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // The exception is also reported to Crashlytics, and privacyUrl is left null for the
            // builder.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        consentForm = new ConsentForm.Builder(this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        displayConsentForm();
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                    }

                    @Override
                    public void onConsentFormOpened() {


                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // If the user picked the ad-free option, no status is written. Otherwise
                        // unknown and non-personalized both map to non-personalized ads, and only
                        // an explicit personalized answer enables personalized ads.
                        if (!userPrefersAdFree) {
                            switch (consentStatus) {
                                case UNKNOWN:
                                    setNonPersonalizedConsent();
                                    break;
                                case PERSONALIZED:
                                    setPersonalizedConsent();
                                    break;
                                case NON_PERSONALIZED:
                                    setNonPersonalizedConsent();
                                    break;
                            }
                        }
                    }


                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();

        consentForm.load();
    }

    private String buildShareText() {
        String link;
        if (Global.adConfig == null) {
            link = " https://play.google.com/store/apps/details?id=" + getPackageName();
        } else {
            link = Global.adConfig.getShareLink();
            if (link == null) {
                link = " https://play.google.com/store/apps/details?id=" + getPackageName();
            }
        }
        return getResources().getString(R.string.msg_share_app) + link;
    }

    private void displayConsentForm() {

        // The form loads asynchronously, so it may be ready after the user has left; showing a
        // dialog on a finishing activity is skipped.
        if ((consentForm != null) && (!isFinishing())) {
            consentForm.show();
        }
    }

    private void setNonPersonalizedConsent() {
        ConsentInformation.getInstance(AgreementActivity.this).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        Global.nonPersonalizedAds = true;
    }

    private void setPersonalizedConsent() {
        ConsentInformation.getInstance(AgreementActivity.this).setConsentStatus(ConsentStatus.PERSONALIZED);
        Global.nonPersonalizedAds = false;
    }

    /**
     * Shows an HTML license string from resources in a dialog. LinkMovementMethod makes the links
     * inside it tappable.
     */
    private void showPrivacyPolicy() {


        LayoutInflater factory = LayoutInflater.from(AgreementActivity.this);
        final View view = factory.inflate(R.layout.privacy_policy, null);
        TextView txtHTML = view.findViewById(R.id.txtHTML);
        String license = getResources().getString(R.string.licesense_one);
        txtHTML.setText(Html.fromHtml(license));
        txtHTML.setMovementMethod(LinkMovementMethod.getInstance());

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Policy & License");

        builder.setView(view);
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();

    }


    /**
     * Trace with flag 1 and both networks enabled: a loaded AdMob ad is shown and the flag becomes
     * 2, so the next call tries Facebook. If the AdMob ad is not loaded, navigation happens at
     * once but the flag still switches. If only one network is enabled, the flag stays on it.
     */
    public void showInterstitialAd() {


        // interstitialNetwork picks the network for this show: 1 is AdMob, 2 is Facebook. Any other
        // value, or a network that is disabled or not allowed, skips the ad and goes straight on.
        // This reads Global.adConfig without a null check, so callers check it first.
        int adType = Global.getDataStore().interstitialNetwork;
        if (adType == 1 && Global.adConfig.isAdmobEnabled() && Global.adConfig.isAdmobInterstitialEnabled()) {
            if (admobInterstitial != null && admobInterstitial.isLoaded()) {
                admobInterstitial.show();
            } else {
                proceedToNextScreen();
            }
            // Alternate to Facebook for the next ad when it is available
            if (Global.getDataStore().interstitialNetwork == 1 && Global.adConfig.isFacebookEnabled() && Global.adConfig.isFacebookInterstitialEnabled()) {
                Global.getDataStore().interstitialNetwork = 2;
            }
        } else if (Global.getDataStore().interstitialNetwork == 2 && Global.adConfig.isFacebookEnabled() && Global.adConfig.isFacebookInterstitialEnabled()) {
            if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
                facebookInterstitial.show();
            } else {

                proceedToNextScreen();
            }
            // Alternate to AdMob for the next ad when it is available
            if (Global.getDataStore().interstitialNetwork == 2 && Global.adConfig.isAdmobEnabled() && Global.adConfig.isAdmobInterstitialEnabled()) {
                Global.getDataStore().interstitialNetwork = 1;
            }
        } else {

            proceedToNextScreen();
        }
    }

    /**
     * A pending intent with a request code above 0 is started for result and finishAfterAd is left
     * untouched, so the activity stays. Otherwise it is started plainly and the activity finishes
     * only if finishAfterAd is set. With no pending intent and finishAfterAd false, the call does
     * nothing, which is the case when an ad merely preloaded and then failed.
     */
    public void proceedToNextScreen() {
        if (pendingIntent != null) {
            if (pendingRequestCode > 0) {

                startActivityForResult(pendingIntent, pendingRequestCode);
                pendingIntent = null;
                pendingRequestCode = 0;
                try {
                    // The transition call is wrapped so a failure there cannot undo the launch
                    // that has already happened.
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (finishAfterAd) {
                startActivity(pendingIntent);
                pendingRequestCode = 0;
                pendingIntent = null;
                finishAfterAd = false;
                try {
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
            } else {
                startActivity(pendingIntent);
                pendingRequestCode = 0;
                pendingIntent = null;
                finishAfterAd = false;
                try {
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (finishAfterAd) {
            finish();
        }
    }

    /**
     * Uses admobAdUnitId, which loadInterstitialAd sets beforehand, so this method is meant to be
     * reached through that one.
     */
    public void loadAdmobInterstitial() {
        if (adLoaded) {
            return;
        }
        admobInterstitial = new InterstitialAd(this);
        admobInterstitial.setAdUnitId(admobAdUnitId);
        AdRequest adRequest;

        // For non-personalized consent, the extras bundle from Global.getAdRequestExtras is
        // attached through AdMobAdapter; otherwise the request is built with no extras.
        if (Global.nonPersonalizedAds == false) {
            adRequest = new AdRequest.Builder().build();
        } else {
            Bundle extras = Global.getAdRequestExtras();
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        }
        admobInterstitial.loadAd(adRequest);
        admobInterstitial.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                adLoaded = true;
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                // Cleared so the next loadAdmobInterstitial call creates a fresh ad instead of
                // returning early.
                adLoaded = false;
                proceedToNextScreen();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // A failed load also moves on, so a user waiting behind AdDelayTask is not left
                // stuck on this screen.
                adLoaded = false;
                proceedToNextScreen();
            }

            @Override
            public void onAdLeftApplication() {
            }
        });
    }

    /**
     * Requires Global.adConfig to be non-null; every caller in this class checks it first. The ad
     * unit id is the network's resource string with screenKey appended, passed through
     * AppUtils.resolveAdUnitId. If neither branch matches, adReady keeps its previous value.
     */
    public void loadInterstitialAd() {
        if (Global.adConfig.isAdmobEnabled() && Global.getDataStore().interstitialNetwork == 1 && Global.adConfig.isAdmobInterstitialEnabled()) {
            admobAdUnitId = getResources().getString(R.string.admob_inter) + screenKey;
            admobAdUnitId = AppUtils.resolveAdUnitId(admobAdUnitId);
            if (admobAdUnitId != "") {
                loadAdmobInterstitial();
                adReady = true;
            } else {
                adReady = false;
            }
        } else if (Global.adConfig.isFacebookEnabled() && Global.getDataStore().interstitialNetwork == 2 && Global.adConfig.isFacebookInterstitialEnabled()) {
            facebookAdUnitId = getResources().getString(R.string.fb_inter) + screenKey;
            facebookAdUnitId = AppUtils.resolveAdUnitId(facebookAdUnitId);
            if (facebookAdUnitId != "") {
                loadFacebookInterstitial();
                adReady = true;
            } else {
                adReady = false;
            }
        }
    }

    /**
     * Creates a new Facebook ad on every call and replaces the field. Dismissal and errors both
     * continue to the pending screen, and a successful load needs no action because
     * showInterstitialAd checks isAdLoaded.
     */
    public void loadFacebookInterstitial() {
        facebookInterstitial = new com.facebook.ads.InterstitialAd(this, facebookAdUnitId);
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {


            }


            @Override
            public void onInterstitialDismissed(Ad ad) {
                proceedToNextScreen();

            }


            @Override
            public void onError(Ad ad, AdError adError) {
                proceedToNextScreen();

            }


            @Override
            public void onAdLoaded(Ad ad) {


            }


            @Override
            public void onAdClicked(Ad ad) {


            }


            @Override
            public void onLoggingImpression(Ad ad) {


            }
        };
        com.facebook.ads.InterstitialAd.InterstitialLoadAdConfig loadAdConfig = facebookInterstitial.buildLoadAdConfig()
                .withAdListener(interstitialAdListener)
                .build();
        facebookInterstitial.loadAd(loadAdConfig);
    }

    /**
     * Handles only request 5, the exit screen. An OK result whose "code" extra is "11" marks the
     * app as not running and closes this screen; any other result stays here and preloads the next
     * ad. The try block also absorbs the exception raised when data or that extra is null, in
     * which case neither branch runs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 5) {
            try {
                if (resultCode == RESULT_OK) {
                    String exitCode = data.getStringExtra("code");
                    if (exitCode.equals("11")) {
                        AppState.isRunning = false;
                        finish();
                    } else {
                        if (networkChecker.isConnected() && Global.adConfig != null) {
                            loadInterstitialAd();
                        }
                    }
                } else {
                    if (networkChecker.isConnected() && Global.adConfig != null) {
                        loadInterstitialAd();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Always opens ExitActivity with request code 5. If the device is offline or no config exists,
     * it opens at once with no ad. When AdMob is the current network and enabled, a loaded ad
     * routes the launch through launchWithAd, and an unloaded one opens the screen directly. Every
     * other case, including Facebook as the current network, goes through launchWithAd, which
     * makes its own checks.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(AgreementActivity.this, ExitActivity.class);
        if (networkChecker.isConnected() && Global.adConfig != null) {
            if (Global.getDataStore().interstitialNetwork == 1 && Global.adConfig.isAdmobEnabled() && Global.adConfig.isAdmobInterstitialEnabled()) {
                if (admobInterstitial != null && admobInterstitial.isLoaded()) {
                    launchWithAd(intent, 5, false);
                } else {
                    startActivityForResult(intent, 5);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            } else {
                launchWithAd(intent, 5, false);
            }
        } else {
            startActivityForResult(intent, 5);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Consent is requested first, and its callbacks may arrive after the layout is set up.
        requestConsent();
        // Reset because the static flag may still hold true from an earlier instance of this
        // screen.
        adLoaded = false;
        // networkChecker must exist before setupViews and onBackPressed, which call isConnected
        // on it.
        networkChecker = new NetworkChecker(AgreementActivity.this);
        setContentView(R.layout.activity_agreement);
        // Stored for click handlers and for AdDelayTask's ProgressDialog, which is built from this
        // field.
        context = this;

        setupViews();
    }

    @Override
    public void onDestroy() {
        // Releases the Facebook ad with this screen; the AdMob object needs no matching call here.
        if (facebookInterstitial != null) {
            facebookInterstitial.destroy();
            facebookInterstitial = null;
        }
        super.onDestroy();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Stores the target first, so that every later path can reach it through proceedToNextScreen.
     * The ad path runs only when online, with either network fully enabled and adReady true; every
     * other case moves on at once. It reads Global.adConfig without a null check, so callers check
     * it first.
     */
    public void launchWithAd(Intent intent, int requestCode, boolean finish) {
        try {


            pendingIntent = intent;
            pendingRequestCode = requestCode;
            finishAfterAd = finish;
            if (networkChecker.isConnected()) {

                if ((Global.adConfig.isFacebookInterstitialEnabled() && Global.adConfig.isFacebookEnabled()) || (Global.adConfig.isAdmobInterstitialEnabled() && Global.adConfig.isAdmobEnabled())) {
                    if (adReady) {
                        new AdDelayTask().execute();
                    } else {
                        proceedToNextScreen();
                    }
                } else {
                    proceedToNextScreen();
                }

            } else {

                proceedToNextScreen();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a non-cancelable progress dialog, waits about one second off the main thread, then
     * dismisses the dialog and calls showInterstitialAd back on the UI thread.
     */
    private class AdDelayTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog = new ProgressDialog(context);

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The pause gives an ad that is still loading a second before showInterstitialAd
                // checks whether it is ready.
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            super.onPostExecute(result);
            try {
                if (progressDialog != null) {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                }
                // From here the pending screen is reached either straight away or through the ad's
                // close callback.
                showInterstitialAd();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                if (progressDialog != null) {
                    // setCancelable(false) stops the user from dismissing the dialog before the ad
                    // decision runs.
                    progressDialog.setMessage(getResources().getString(R.string.msg_ads));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
