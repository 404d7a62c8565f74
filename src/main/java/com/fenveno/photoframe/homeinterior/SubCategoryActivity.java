/*
 * Shows a two-column grid of packages for one category and frame type, read from a local database,
 * and refreshes that database from a server with a POST request. onCreate reads the frame type
 * from stored settings and the category id from the intent, then builds either the list screen or
 * a no-internet screen whose refresh button retries. When the database has no list yet, a blocking
 * progress dialog waits for the request, whose response saves each package and fills the grid;
 * otherwise the stored list shows at once and the request refreshes the saved rows in the
 * background. Tapping an item records the package in EditorState, logs an analytics event and
 * opens the frame picker. Once the grid has items, a banner loads from one of two ad networks
 * picked by a shared bannerNetwork value that flips on each attempt, with failures counted toward
 * a retry limit.
 */
package com.fenveno.photoframe.homeinterior;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.fenveno.photoframe.homeinterior.adapters.SubCategoryAdapter;
import com.fenveno.photoframe.homeinterior.common.NetworkChecker;
import com.fenveno.photoframe.homeinterior.common.NotificationPrefs;
import com.fenveno.photoframe.homeinterior.common.ToastHelper;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.db.AppUtils;
import app.db.PackageItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubCategoryActivity extends Activity implements SubCategoryAdapter.ItemClickListener{

    // Banner Ad
    String admobBannerId;
    /**
     * Both banner IDs are filled by showBannerAd or tryNextBannerAd just before the matching load
     * method reads them.
     */
    String fbBannerId;
    private AdView admobBanner = null;
    private com.facebook.ads.AdView facebookBanner = null;
    /**
     * Counts failed banner loads across both networks; tryNextBannerAd resets it to zero once it
     * reaches the configured maximum, and no further banner is requested in that round.
     */
    int failCount = 0;
    private FirebaseAnalytics analytics;

    Context context;
    Activity activity;
    /**
     * Created in onCreate; nearly every other method dereferences it, so they all depend on
     * onCreate having run first.
     */
    NetworkChecker networkChecker = null;
    ProgressDialog progressDialog;
    /**
     * Also appended to the banner ID resource before the lookup, so changing this value changes
     * the IDs found.
     */
    String adSuffix = "SubCategoryActivity";

    /**
     * packages is static, so it outlives this instance; each initViews and populateList call
     * reassigns it.
     */
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    /**
     * onItemClick looks up positions in this list, so it has to be the same list populateList
     * handed to the adapter.
     */
    private static ArrayList<PackageItem> packages;

    /**
     * Set once in onCreate and used both for the database query and as request parameters, so the
     * saved rows and the shown list refer to the same category and frame type.
     */
    int frameType, categoryId;
    /**
     * True only when the screen waits for the first server data; the response refills the grid
     * only in that case, so with a stored list showing, new rows are saved but stay unseen until
     * the next populateList.
     */
    boolean loadPending = true;

    /**
     * Width handed to the adapter for each cell, set in initViews from the screen width divided by
     * 2.2, e.g. 1080 gives 490.
     */
    int itemWidth;

    /**
     * Built in initViews; requestPackages builds one itself if it is still null, and onDestroy
     * stops it.
     */
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try{
            context = this;
            activity = this;

            // The stored frame type defaults to 0 and the category id from the intent defaults to
            // 1 when absent.
            frameType = AppUtils.getInt(AppUtils.frameTypeKey, 0, this);
            categoryId = getIntent().getIntExtra("category_id", 1);
            analytics = FirebaseAnalytics.getInstance(this);

            networkChecker = new NetworkChecker(this);

            // Connectivity is checked only once here; afterwards the refresh button on the
            // no-internet screen is the only way into initViews.
            if(networkChecker.isConnected())
                initViews();
            else
                showNoInternet();
        }
        catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Converts the screen width from pixels to dp for the adaptive banner, e.g. 1080 px at density
     * 2.75 gives 392 dp, cut down by the int cast.
     */
    private AdSize getAdaptiveAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get Adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    /**
     * Before startLoading runs the dialog is null, so a background refresh that calls this does
     * nothing; it is also skipped while the activity is finishing.
     */
    private void dismissProgress(){
        if(!isFinishing()){
            if(progressDialog != null)
                progressDialog.dismiss();
        }
    }

    /**
     * Runs from onCreate or from the refresh button, replacing the current content view each time,
     * so it rebuilds every view and listener from scratch.
     */
    private void initViews(){
        try{
            setContentView(R.layout.activity_select_package);

            AppUtils.initScreenSize();

            TextView txtTitle = findViewById(R.id.txtTitle);
            TextView txtSubtitle = findViewById(R.id.txtSubtitle);

            txtTitle.setText(getResources().getString(R.string.title_trending));
            txtSubtitle.setText(getResources().getString(R.string.title_trending_subtitle));

            findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

            // The topic subscription is requested whenever the stored flag reads false.
            if(!NotificationPrefs.getBooleanPref("festival", false, context)){
                NotificationPrefs.subscribeToTopic("festival", context);
            }

            // This read decides the loading path below: a null result means nothing is stored yet
            // for this frame type and category.
            packages = Global.database.getSubCategoryApps(frameType, categoryId);

            requestQueue = Volley.newRequestQueue(getApplicationContext());
            double screenWidth = EditorState.screenWidth;
            itemWidth = (int) (screenWidth / 2.2);

            recyclerView = findViewById(R.id.recycler_view_special_package);
            // setHasFixedSize tells the RecyclerView that adapter changes do not alter its own
            // size, so it skips relayout of itself on item changes.
            recyclerView.setHasFixedSize(true);

            recyclerView.setItemAnimator(new DefaultItemAnimator());

            RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 2);
            recyclerView.setLayoutManager(layoutManager);

            // An empty but non-null list takes the else branch, so no dialog shows and, with
            // loadPending false, the response saves rows without refilling the grid.
            if(packages == null){
                loadPending = true;
                startLoading();
            }
            else{
                loadPending = false;
                populateList();

                if(networkChecker.isConnected()){
                    // Refreshes the stored packages in the background; the grid already shows the
                    // stored list.
                    requestPackages();
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Re-reads the database so rows saved by the last response are included, then attaches a new
     * adapter only for a non-empty list, leaving the grid as it was otherwise.
     */
    private void populateList(){
        packages = Global.database.getSubCategoryApps(frameType, categoryId);

        if(packages != null && packages.size() > 0){
            adapter = new SubCategoryAdapter(packages, context, itemWidth, this);
            recyclerView.setAdapter(adapter);
        }

        LinearLayout llAds = findViewById(R.id.llAds);

        // A banner is tried only with a network, a loaded ad configuration and at least one
        // package; in every other case the whole banner area is hidden.
        if(networkChecker.isConnected() && Global.adConfig != null && packages != null && packages.size() > 0) {
            showBannerAd(llAds);
        }else{
            LinearLayout llShowBanner = findViewById(R.id.llShowBanner);
            llShowBanner.setVisibility(View.GONE);
        }
    }

    /**
     * The refresh button does nothing while still offline; once connected it swaps this layout for
     * the list screen through initViews.
     */
    private void showNoInternet(){
        setContentView(R.layout.activity_no_internet);

        findViewById(R.id.btnRefresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(networkChecker.isConnected()){
                    initViews();
                }
            }
        });

        findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Nothing is put in the intent; the chosen package reaches the next screen only through the
     * static EditorState fields set in onItemClick.
     */
    private void openSelectFrame(){
        Intent i = new Intent(this, SelectFrameActivity.class);
        startActivity(i);
    }

    @Override
    public void onItemClick(int position) {
        if(packages != null && position <= packages.size()) {
            PackageItem pkg = packages.get(position);

            if (pkg != null) {
                // Name and title both take getName, and the analytics values get short prefixes,
                // e.g. id 7 is logged as "Id 7".
                EditorState.packageName = pkg.getName();
                EditorState.packageId = pkg.getId();
                EditorState.packageTitle = pkg.getName();

                Bundle bundle = new Bundle();
                bundle.putString("pkg_name", "PN " + EditorState.packageName);
                bundle.putString("pkg_id", "Id " + EditorState.packageId);
                bundle.putString("pkg_title", "PT " + EditorState.packageTitle);
                analytics.logEvent("subcategory", bundle);

                openSelectFrame();
            }
        }else{
            ToastHelper.showToast(activity, getResources().getString(R.string.msg_error));
        }
    }

    /**
     * The dialog cannot be cancelled, so it stays until requestPackages dismisses it on a
     * response, an error or an exception; offline, only a toast shows and no request is sent.
     */
    private void startLoading(){
        try{
            if(networkChecker.isConnected()){
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(getResources().getString(R.string.wait_msg));
                progressDialog.setIndeterminate(true);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(false);
                progressDialog.show();

                requestPackages();
            }else{
                ToastHelper.showToast(activity, getResources().getString(R.string.no_internet));
            }
        }
        catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Used for retries from tryNextBannerAd: it clears the container and destroys any earlier
     * AdMob view so only one is attached, then requests a fixed 320 by 50 banner.
     */
    public void loadAdmobBanner(final LinearLayout llAds){
        llAds.removeAllViews();
        if (admobBanner != null) {
            admobBanner.destroy();
        }

        admobBanner = new AdView(this);

        AdSize adsize = new AdSize(320, 50);
        admobBanner.setAdSize(adsize);
        admobBanner.setAdUnitId(admobBannerId);
        llAds.addView(admobBanner);

        // With non-personalized ads on, the extras bundle from Global is attached for the AdMob
        // adapter; otherwise a plain request is built.
        AdRequest adRequest = Global.nonPersonalizedAds
                ? new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, Global.getAdRequestExtras()).build()
                : new AdRequest.Builder().build();
        admobBanner.loadAd(adRequest);

        admobBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // Every AdMob failure here, no-fill included, counts toward the retry limit before
                // the next network is tried.
                failCount++;

                tryNextBannerAd(llAds);
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * First AdMob attempt, from showBannerAd; the same as loadAdmobBanner except that the size
     * follows the screen width from getAdaptiveAdSize.
     */
    public void loadAdmobAdaptiveBanner(final LinearLayout llAds){
        llAds.removeAllViews();
        if (admobBanner != null) {
            admobBanner.destroy();
        }

        admobBanner = new AdView(context);

        AdSize adsize = getAdaptiveAdSize();
        admobBanner.setAdSize(adsize);
        admobBanner.setAdUnitId(admobBannerId);
        llAds.addView(admobBanner);

        AdRequest adRequest = Global.nonPersonalizedAds
                ? new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, Global.getAdRequestExtras()).build()
                : new AdRequest.Builder().build();
        admobBanner.loadAd(adRequest);

        admobBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // No-fill falls back to the other network. Other errors are counted in failCount
                // first, then go the same way.
                if(adError.getCode() == AdRequest.ERROR_CODE_NO_FILL){
                    tryNextBannerAd(llAds);
                }
                else{
                    failCount++;
                    tryNextBannerAd(llAds);
                }
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * Clears the container and destroys any earlier Facebook view so only one is attached before a
     * new one loads.
     */
    public void loadFacebookBanner(final LinearLayout llAds){
        llAds.removeAllViews();
        if (facebookBanner != null) {
            facebookBanner.destroy();
        }

        // Global.isTablet selects the 90 dp height, otherwise 50 dp.
        if(Global.isTablet){
            facebookBanner = new com.facebook.ads.AdView(context, fbBannerId, com.facebook.ads.AdSize.BANNER_HEIGHT_90);
        }else{
            facebookBanner = new com.facebook.ads.AdView(context, fbBannerId, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        }
        llAds.addView(facebookBanner);

        // Set a listener to get notified on changes or when the user interact with the ad.
        com.facebook.ads.AdListener facebookAdListener = new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Counts the failure that tryNextBannerAd checks.
                failCount++;

                tryNextBannerAd(llAds);
            }
            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        };

        // Request an ad
        com.facebook.ads.AdView.AdViewLoadConfig loadAdConfig = facebookBanner.buildLoadAdConfig()
                .withAdListener(facebookAdListener)
                .build();
        facebookBanner.loadAd(loadAdConfig);
    }

    /**
     * Resolves the endpoint from a string resource and posts the category and frame type; a blank
     * URL ends the wait at once with a toast and sends nothing.
     */
    public void requestPackages(){
        try{
            String url = AppUtils.resolveUrl(getResources().getString(R.string.lsr_pal));
            if(AppUtils.isEmpty(url)){
                dismissProgress();
                ToastHelper.showToast(activity, getResources().getString(R.string.no_url));
                return;
            }

            // StringRequest delivers both listeners on the main thread, so they may touch views
            // and the dialog directly.
            StringRequest request = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject rootObject = new JSONObject(response);

                                // Handles three shapes: success 1 with package_list, success 0
                                // with msg, and no success key with msg. A missing msg or
                                // package_list throws JSONException, which only dismisses the
                                // dialog. Any success value, an empty list too, ends the wait.
                                if(rootObject.has("success")){
                                    int success = rootObject.getInt("success");
                                    // The dialog closes as soon as a success key is seen, before
                                    // the list is parsed, so a parse failure after this point
                                    // leaves no dialog open.
                                    dismissProgress();
                                    if(success == 1){
                                        JSONArray dataList = rootObject.getJSONArray("package_list");

                                        if(dataList != null && dataList.length() != 0){
                                            JSONObject mainObject;
                                            for(int i = 0; i < dataList.length(); i++){
                                                mainObject = dataList.getJSONObject(i);
                                                // Each package is stored with the current frame
                                                // type, so the getSubCategoryApps query for this frame type
                                                // can find it.
                                                Global.database.saveSubCategory(mainObject, frameType);
                                            }

                                            // With a stored list already on screen this stays
                                            // false, so the grid is not rebuilt mid-view.
                                            if(loadPending) {
                                                populateList();
                                            }
                                        }
                                    }
                                    else if(success == 0){
                                        String msg = rootObject.getString("msg");
                                        ToastHelper.showToast(activity, msg);
                                    }
                                }
                                else{
                                    // A body without a success key is treated as an error message;
                                    // a body without msg either throws and goes to the catch
                                    // below.
                                    dismissProgress();

                                    String msg = rootObject.getString("msg");
                                    ToastHelper.showToast(activity, msg);
                                }
                            } catch (JSONException e) {
                                // A body that is not valid JSON or lacks an expected key only
                                // closes the dialog, with no message to the user.
                                dismissProgress();

                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Timeouts and HTTP errors only close the dialog; the screen keeps
                            // whatever list it had.
                            dismissProgress();
                        }
                    })
            {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("pub_name", getResources().getString(R.string.account_name));
                    params.put("applist_category_id", String.valueOf(categoryId));
                    params.put("frame_type", String.valueOf(frameType));

                    return params;
                }
            };

            // If the connection dropped since the caller checked, the request is built but never
            // queued.
            if(networkChecker.isConnected()) {
                if (requestQueue == null) {
                    requestQueue = Volley.newRequestQueue(context);
                }

                // A 20000 ms timeout with zero retries, so each call makes one attempt only.
                request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                requestQueue.add(request);
            }
        }
        catch (Exception e){
            dismissProgress();

            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        // Destroy any ad views present in the activity

        if (admobBanner != null) {
            admobBanner.destroy();
        }

        if (facebookBanner != null) {
            facebookBanner.destroy();
            facebookBanner = null;
        }

        // The screen's own request queue and waiting dialog end with it.
        if (requestQueue != null) {
            // Stopping the queue halts its dispatch threads for this screen; the dialog is
            // dismissed so it is not left attached to a destroyed window.
            requestQueue.stop();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Only the AdMob view is paused and resumed with the activity; the Facebook view gets no
        // such calls here.
        if (admobBanner != null) {
            admobBanner.pause();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        if (admobBanner != null) {
            admobBanner.resume();
        }

        super.onResume();
    }

    // Try next banner display
    public void tryNextBannerAd(final LinearLayout llAds){
        // Called from the failure callbacks; it loads the next banner on whichever network
        // bannerNetwork now names, where 1 loads AdMob and 2 loads Facebook.
        try{
            if(networkChecker.isConnected()){
                // Example with a maximum of 3: the adaptive banner fails (1), the next network
                // fails (2), the next fails (3), and here the count resets to 0 and no further
                // banner is loaded.
                if(failCount >= Global.adConfig.getMaxBannerRetries()){
                    failCount = 0;
                }
                else{
                    // Retries use the fixed-size AdMob banner, not the adaptive one; if the value
                    // names a network that is disabled, nothing loads and the chain stops.
                    if(Global.getDataStore().bannerNetwork == 1 && Global.adConfig.isAdmobEnabled() && Global.adConfig.isAdmobBannerEnabled()) {
                        // The lookup key includes adSuffix, so the ID found depends on this class's
                        // tag.
                        admobBannerId = AppUtils.resolveAdUnitId(getResources().getString(R.string.admob_banner) + adSuffix);
                        if (admobBannerId != "") {
                            loadAdmobBanner(llAds);
                        }

                        // After a load starts, the value flips to the other network only when that
                        // one is enabled, so a single enabled network keeps being reused; the
                        // value lives in the shared data store, so other screens start from it
                        // too.
                        Global.getDataStore().bannerNetwork = Global.getDataStore().bannerNetwork == 1 && Global.adConfig.isFacebookEnabled() && Global.adConfig.isFacebookBannerEnabled() ? 2 : Global.getDataStore().bannerNetwork;
                    }
                    else if(Global.getDataStore().bannerNetwork == 2 && Global.adConfig.isFacebookEnabled() && Global.adConfig.isFacebookBannerEnabled()) {
                        fbBannerId = AppUtils.resolveAdUnitId(getResources().getString(R.string.fb_banner) + adSuffix);
                        if (fbBannerId != "") {
                            loadFacebookBanner(llAds);
                        }

                        Global.getDataStore().bannerNetwork = Global.getDataStore().bannerNetwork == 2 && Global.adConfig.isAdmobEnabled() && Global.adConfig.isAdmobBannerEnabled() ? 1 : Global.getDataStore().bannerNetwork;
                    }
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * First banner attempt for this screen, using the same network choice and flip as
     * tryNextBannerAd but with the adaptive AdMob size.
     */
    public void showBannerAd(LinearLayout llAds){
        try{
            if(networkChecker.isConnected()){
                if(Global.getDataStore().bannerNetwork == 1 && Global.adConfig.isAdmobEnabled() && Global.adConfig.isAdmobBannerEnabled()) {
                    admobBannerId = AppUtils.resolveAdUnitId(getResources().getString(R.string.admob_banner) + adSuffix);
                    if (admobBannerId != "") {
                        loadAdmobAdaptiveBanner(llAds);
                    }

                    Global.getDataStore().bannerNetwork = Global.getDataStore().bannerNetwork == 1 && Global.adConfig.isFacebookEnabled() && Global.adConfig.isFacebookBannerEnabled() ? 2 : Global.getDataStore().bannerNetwork;
                }
                else if(Global.getDataStore().bannerNetwork == 2 && Global.adConfig.isFacebookEnabled() && Global.adConfig.isFacebookBannerEnabled()) {
                    fbBannerId = AppUtils.resolveAdUnitId(getResources().getString(R.string.fb_banner) + adSuffix);
                    if (fbBannerId != "") {
                        loadFacebookBanner(llAds);
                    }

                    // Flips back to AdMob only when it is enabled, so the next attempt on any
                    // screen starts with the other network.
                    Global.getDataStore().bannerNetwork = Global.getDataStore().bannerNetwork == 2 && Global.adConfig.isAdmobEnabled() && Global.adConfig.isAdmobBannerEnabled() ? 1 : Global.getDataStore().bannerNetwork;
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
}
