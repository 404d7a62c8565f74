/*
 * Lets the user type text, pick a downloadable font from a four-column grid and return the text,
 * font index and colour to the calling activity. onCreate checks the connection and either builds
 * the editor or an offline screen whose refresh button builds it later. Choosing a font stores its
 * index in EditorState and asks the Google Play services font provider for the typeface, fetched
 * on one lazily started background thread, then applies it to the edit field. A banner alternates
 * between AdMob and Facebook through the shared bannerNetwork value, and load failures go through
 * loadBannerWithRetry, which counts them in failCount up to a configured cap.
 */
package com.fenveno.photoframe.homeinterior;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.db.AppUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.fenveno.photoframe.homeinterior.adapters.FontAdapter;
import com.fenveno.photoframe.homeinterior.common.NetworkChecker;
import com.fenveno.photoframe.homeinterior.common.ToastHelper;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class AddTextActivity extends Activity implements View.OnClickListener, FontAdapter.OnFontClickListener {

    /**
     * Stays null until the first font request creates it; onDestroy checks it before quitting its
     * looper.
     */
    private Handler fontHandler = null;
    Context context;
    String[] fontNames;
    private RecyclerView fontList;
    private RecyclerView.Adapter fontAdapter;
    String text;
    public Typeface selectedTypeface;
    EditText textField;
    NetworkChecker connectionChecker = null;
    /**
     * Appended to the banner resource strings before resolveAdUnitId, so this screen resolves its
     * own unit ids.
     */
    String adSuffix = "AddTextActivity";
    String admobUnitId,facebookPlacementId;
    private AdView admobView = null;
    private com.facebook.ads.AdView facebookView = null;
    /**
     * Shared by every banner failure callback; loadBannerWithRetry resets it to zero once it
     * reaches the configured maximum.
     */
    int failCount = 0;

    /**
     * Converts the screen width from pixels to dp for an adaptive anchored banner, e.g. 1080 px at
     * density 2.625 gives (int) 411.43 = 411 dp.
     */
    private AdSize createAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density  = outMetrics.density;
        float adWidthPixels = outMetrics.widthPixels;
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this.context, adWidth);
    }
    /**
     * Starts a single thread named "fonts" on first use and reuses its handler for every later
     * font request.
     */
    private Handler getFontHandler() {
        if (fontHandler == null) {
            HandlerThread handlerThread =
                    new HandlerThread("fonts");
            handlerThread.start();
            fontHandler = new Handler(handlerThread.getLooper());
        }
        return fontHandler;
    }
    /**
     * Called from onCreate and from the offline screen's refresh button; it replaces the whole
     * content view, so every view and listener is rebuilt each time. Any exception is logged and
     * reported, leaving whatever part was already built.
     */
    private void setupEditor() {
        try {
            setContentView(R.layout.activity_add_text);
            AppUtils.initScreenSize();
            LinearLayout llAds =  findViewById(R.id.llAds);
            // loadBanner reads Global.adConfig, so without a config the banner area is hidden and
            // no ad is requested.
            if (Global.adConfig != null) {
                loadBanner(llAds);
            } else {
                LinearLayout llShowBanner =  findViewById(R.id.llShowBanner);
                llShowBanner.setVisibility(View.GONE);
            }
            this.textField = findViewById(R.id.tvw);
            this.text = this.textField.getText().toString();
            this.fontNames = getResources().getStringArray(R.array.family_names);
            // fontNames must be loaded before this line because the saved EditorState.fontIndex
            // indexes it; an index outside the array throws, and the catch then skips the rest of
            // the setup.
            loadFont(this.fontNames[EditorState.fontIndex]);
            this.fontList =  findViewById(R.id.rvFont);
            this.fontList.setHasFixedSize(true);
            this.fontList.setItemAnimator(new DefaultItemAnimator());
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this.context, 4);
            gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
            this.fontList.setLayoutManager(gridLayoutManager);
            // Each grid cell is sized to the screen width divided by 4.2, e.g. 1080 / 4.2 = 257
            // px, leaving some slack across the four columns.
            this.fontAdapter = new FontAdapter(this.fontNames, this.context, 0, (int) (EditorState.screenWidth / 4.2), this);
            this.fontList.setAdapter(this.fontAdapter);
            // Scrolls the grid to the previously chosen font so the selection is visible on
            // reopening.
            this.fontList.scrollToPosition(EditorState.fontIndex);
            findViewById(R.id.btnApply).setOnClickListener(this);
            findViewById(R.id.btnClear).setOnClickListener(this);
        }
        catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);

        }
    }

    private void loadFont(final String name) {
        FontQueryBuilder fontQueryBuilder = new FontQueryBuilder(name);
        String fontQuery = fontQueryBuilder.build();
        // The request goes asynchronously to the Google Play services font provider, whose
        // signature is checked against the certificate array; the font handler is the thread used
        // for fetching.
        FontsContractCompat.requestFont(this, new FontRequest(
                "com.google.android.gms.fonts",
                "com.google.android.gms",
                fontQuery,
                R.array.com_google_android_gms_fonts_certs), new FontsContractCompat.FontRequestCallback() {
            @Override
            public void onTypefaceRequestFailed(int reasonCode) {
                // The failure reason code is formatted into the request_failed string and shown as
                // a toast; the current typeface is left unchanged.
                ToastHelper.showToast(AddTextActivity.this,getResources().getString(R.string.request_failed, reasonCode));            }

            @Override
            public void onTypefaceRetrieved(Typeface typeface) {
                // Only the typeface on screen changes here; the result sent back on apply carries
                // the font index, not this Typeface.
                selectedTypeface=typeface;
                textField.setTypeface(selectedTypeface);
            }
        }, getFontHandler());
    }

    /**
     * Offline screen: refresh rebuilds the editor only while a connection is present, otherwise
     * the click does nothing, and back leaves through onBackPressed with its fade.
     */
    private void showNoInternet() {
        setContentView(R.layout.activity_no_internet);
        findViewById(R.id.btnRefresh).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (connectionChecker.isConnected()) {
                    setupEditor();
                }
            }
        });
        findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {
            public void onClick( View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onFontClick(int position) {
        // The index is stored in EditorState before loading so that the apply result and the next
        // opening of this screen both use it.
        EditorState.fontIndex = position;
        loadFont(this.fontNames[position]);
    }

    /**
     * Fixed 320x50 banner used by the retry path. Each call clears the container and destroys the
     * previous AdView, so at most one AdMob view is held in admobView.
     */
    public void loadAdMob(final LinearLayout banner) {
        banner.removeAllViews();
        if (admobView != null) {
            admobView.destroy();
        }

        admobView = new AdView(this);
        AdSize adSize = new AdSize( 320, 50);
        admobView.setAdSize(adSize);
        admobView.setAdUnitId(admobUnitId);
        banner.addView(admobView);
        AdRequest adRequest;
        // Extra network parameters are attached only when Global.nonPersonalizedAds is set; otherwise a plain
        // request is sent.
        if (Global.nonPersonalizedAds) {
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, Global.getAdRequestExtras()).build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }
        admobView.loadAd(adRequest);

        admobView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {

            }
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Every AdMob error here is counted before retrying, so repeated failures reach
                // the cap in loadBannerWithRetry.
                failCount++;
                loadBannerWithRetry(banner);
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLoaded() {

            }
        });
    }

    /**
     * Same flow as loadAdMob but sized by createAdSize; loadBanner uses this one for the first
     * attempt.
     */
    public void loadAdMobAdaptive(final LinearLayout banner) {
        banner.removeAllViews();
        if (admobView != null) {
            admobView.destroy();
        }

        admobView = new AdView(context);
        AdSize adSize = createAdSize();
        admobView.setAdSize(adSize);
        admobView.setAdUnitId(admobUnitId);
        banner.addView(admobView);
        AdRequest adRequest;
        if (Global.nonPersonalizedAds) {
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, Global.getAdRequestExtras()).build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }
        admobView.loadAd(adRequest);

        admobView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {

            }
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // A no-fill error goes through the capped retry path without touching failCount.
                // Any other error is counted first, so the retries stop at the cap.
                if(loadAdError.getCode() == AdRequest.ERROR_CODE_NO_FILL)
                {
                    loadBannerWithRetry(banner);
                }else {
                    failCount++;
                    loadBannerWithRetry(banner);
                }
            }
            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }
    /**
     * Clears the container and destroys any earlier Facebook view before creating a new one with
     * the resolved placement id.
     */
    public void loadFacebookBanner(final LinearLayout banner) {
        banner.removeAllViews();
        if (facebookView != null) {
            facebookView.destroy();
        }

        // A 90-high banner is requested when Global.isTablet is set, and a 50-high one otherwise.
        if (Global.isTablet) {
            facebookView = new com.facebook.ads.AdView(context, facebookPlacementId, com.facebook.ads.AdSize.BANNER_HEIGHT_90);
        } else {
            facebookView = new com.facebook.ads.AdView(context, facebookPlacementId, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        }
        banner.addView(facebookView);

        com.facebook.ads.AdListener fbAdListener = new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Facebook failures are counted and retried through the capped path.
                failCount++;
                loadBannerWithRetry(banner);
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
        // The listener travels inside the load config, so failures reach onError and feed the
        // shared retry count.
        facebookView.loadAd(facebookView.buildLoadAdConfig().withAdListener(fbAdListener).build());
    }
    /**
     * Called from the failure callbacks of all three loaders; it does nothing while offline and
     * swallows any exception. With a maximum of 3, failures one and two trigger another load, and
     * the third sets failCount to 3, which resets it to 0 and loads nothing, ending that chain.
     */
    public void loadBannerWithRetry(final LinearLayout banner)
    {
        try {
            if(connectionChecker.isConnected())
            {
                if(failCount>=Global.adConfig.getMaxBannerRetries())
                {
                    failCount=0;
                }else{
                    // 1 = AdMob, 2 = Facebook; switch to the other network for the next attempt
                    if (Global.getDataStore().bannerNetwork == 1 && Global.adConfig.isAdmobEnabled() && Global.adConfig.isAdmobBannerEnabled())
                    {
                        // An empty resolved id skips the load, yet the network below still
                        // switches.
                        admobUnitId= AppUtils.resolveAdUnitId(getResources().getString(R.string.admob_banner) + adSuffix);
                        if (!"".equals(admobUnitId))
                        {
                            loadAdMob(banner);
                        }
                        // If the current network is AdMob and Facebook banners are enabled the
                        // value becomes 2, otherwise it stays 1, so with both enabled successive
                        // attempts alternate networks.
                        Global.getDataStore().bannerNetwork = Global.getDataStore().bannerNetwork == 1 ? Global.adConfig.isFacebookEnabled() && Global.adConfig.isFacebookBannerEnabled() ? 2 : Global.getDataStore().bannerNetwork : Global.getDataStore().bannerNetwork;
                    } else if (Global.getDataStore().bannerNetwork == 2 && Global.adConfig.isFacebookEnabled() && Global.adConfig.isFacebookBannerEnabled()) {
                        facebookPlacementId = AppUtils.resolveAdUnitId(getResources().getString(R.string.fb_banner) + adSuffix);

                        if (!"".equals(facebookPlacementId)) {
                            loadFacebookBanner(banner);
                        }
                        // Mirror of the AdMob branch: 2 becomes 1 only when AdMob banners are
                        // enabled.
                        Global.getDataStore().bannerNetwork = Global.getDataStore().bannerNetwork == 2 ? Global.adConfig.isAdmobEnabled() && Global.adConfig.isAdmobBannerEnabled() ? 1 : Global.getDataStore().bannerNetwork : Global.getDataStore().bannerNetwork;
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * First banner load for the screen, using the adaptive AdMob size. bannerNetwork lives in the
     * shared data store, so the switch made here also decides which network the next retry, or the
     * next screen, tries first; a value other than 1 or 2, or a disabled network, loads nothing.
     */
    public void loadBanner(final LinearLayout banner) {
        try {
            if (connectionChecker.isConnected()) {
                if (Global.getDataStore().bannerNetwork == 1 && Global.adConfig.isAdmobEnabled() && Global.adConfig.isAdmobBannerEnabled())
                {
                    admobUnitId= AppUtils.resolveAdUnitId(getResources().getString(R.string.admob_banner) + adSuffix);
                    if (!"".equals(admobUnitId))
                    {
                        loadAdMobAdaptive(banner);
                    }
                    Global.getDataStore().bannerNetwork = Global.getDataStore().bannerNetwork == 1 ? Global.adConfig.isFacebookEnabled() && Global.adConfig.isFacebookBannerEnabled() ? 2 : Global.getDataStore().bannerNetwork : Global.getDataStore().bannerNetwork;
                } else if (Global.getDataStore().bannerNetwork == 2 && Global.adConfig.isFacebookEnabled() && Global.adConfig.isFacebookBannerEnabled()) {
                    facebookPlacementId = AppUtils.resolveAdUnitId(getResources().getString(R.string.fb_banner) + adSuffix);

                    if (!"".equals(facebookPlacementId)) {
                        loadFacebookBanner(banner);
                    }
                    Global.getDataStore().bannerNetwork = Global.getDataStore().bannerNetwork == 2 ? Global.adConfig.isAdmobEnabled() && Global.adConfig.isAdmobBannerEnabled() ? 1 : Global.getDataStore().bannerNetwork : Global.getDataStore().bannerNetwork;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Finishes through the default back handling, then applies a fade instead of the default
     * transition; a failure there is only logged and reported.
     */
    public void onBackPressed() {
        super.onBackPressed();
        try {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnApply:
                try {
                    // An empty field becomes the enter_text placeholder before anything is
                    // returned.
                    if (this.textField.getText().toString().equals("")) {
                        this.text = getResources().getString(R.string.enter_text);
                    } else {
                        this.text = this.textField.getText().toString();
                    }
                    Intent intent = new Intent();
                    // Whitespace-only input such as "   " passes the check above, so the
                    // placeholder is substituted again for the extra while this.text keeps the
                    // spaces.
                    if(text.trim().equalsIgnoreCase("")) {
                        intent.putExtra("text", getResources().getString(R.string.enter_text));
                    } else {
                        intent.putExtra("text", text);
                    }
                    // The font is returned as its position in family_names, and the colour comes
                    // from EditorState since this screen never changes it.
                    intent.putExtra("textTypeface", EditorState.fontIndex);
                    intent.putExtra("textColor", EditorState.textColor);
                    // The clear button below finishes without a result, so the caller receives
                    // RESULT_CANCELED.
                    setResult(RESULT_OK, intent);
                    finish();
                    try {
                        // The transition is applied after finish; a failure here only prints the
                        // trace, and the result stays set.
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e2);
                    return;
                }
            case R.id.btnClear:
                // Finishes without calling setResult.
                finish();
                return;
            default:
                return;
        }
    }

    /**
     * context and connectionChecker are set before the connection check because setupEditor, the
     * ad loaders and the offline screen all read them.
     */
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            this.context = this;
            this.connectionChecker = new NetworkChecker(this);
            if (this.connectionChecker.isConnected()) {
                setupEditor();
            } else {
                showNoInternet();
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Releases both ad views and stops the font thread before the activity is torn down.
     */
    public void onDestroy() {
        if (admobView != null) {
            admobView.destroy();
        }
        if (facebookView != null) {
            facebookView.destroy();
            facebookView = null;
        }
        // Ends the font thread that getFontHandler started.
        if (fontHandler != null) {
            fontHandler.getLooper().quit();
        }
        super.onDestroy();
    }

    public void onPause() {
        // Only the AdMob view is paused and resumed with the activity; the Facebook view is
        // handled only in onDestroy.
        if (admobView != null) {
            admobView.pause();
        }
        super.onPause();
    }

    public void onResume() {
        if (admobView != null) {
            admobView.resume();
        }
        super.onResume();
    }
}
