/*
 * Shows a one-column list of categories for the frame type saved in preferences, read from the
 * local database and refreshed by a Volley POST to a server. onCreate opens either setupLayout or
 * a no-internet screen. setupLayout either shows cached categories at once and refreshes them
 * quietly, or opens a blocking progress dialog and fetches first; loadingFirst decides whether the
 * server reply redraws the list. Tapping a category stores its name and id in EditorState, logs an
 * analytics event and opens SubCategoryActivity. A banner under the list switches between AdMob
 * and Facebook by flipping the shared Global.getDataStore().bannerNetwork value, and failed loads
 * are retried through showBanner until Global.adConfig's retry cap.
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
import androidx.recyclerview.widget.LinearLayoutManager;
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
import com.fenveno.photoframe.homeinterior.adapters.CategoryAdapter;
import com.fenveno.photoframe.homeinterior.common.NetworkChecker;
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
import app.db.Category;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryActivity extends Activity implements CategoryAdapter.OnCategoryClickListener {

    //if no internet
    NetworkChecker connectionChecker = null;

    private FirebaseAnalytics analytics;

    private RecyclerView.Adapter adapter;
    private RecyclerView recyclerView;

    //server communication
    RequestQueue requestQueue;
    /**
     * Created only by fetchCategories, so it stays null when cached categories were shown first;
     * dismissProgress and onDestroy check for null for that reason.
     */
    ProgressDialog progressDialog;
    /**
     * Both context and activity are set to this in onCreate; they are kept as fields so anonymous
     * listeners and callbacks can reach the activity.
     */
    Context context;
    Activity activity;

    /**
     * Reloaded from the database by setupLayout and showCategories. The same list is handed to the
     * adapter, so the positions onCategoryClick receives index into it.
     */
    private ArrayList<Category> categories;

    /**
     * Read from preferences in onCreate with a default of 0. It picks which database rows are
     * shown and is sent to the server as the frame_type parameter.
     */
    int frameType;
    /**
     * Cell size in pixels, computed in setupLayout from the screen width and passed to
     * CategoryAdapter.
     */
    int itemWidth;
    int itemHeight;

    //for loading from server
    boolean loadingFirst = true;
    /**
     * Appended to the banner id resource strings before resolveAdUnitId.
     */
    String tag = "CategoryActivity";

    //for ad management
    private AdView adView = null;
    private com.facebook.ads.AdView fbAdView = null;
    /**
     * Counts failed banner loads across both networks. showBanner compares it with
     * Global.adConfig.getMaxBannerRetries() and resets it to 0 once the cap is reached, so a later
     * round of failures starts counting from zero again.
     */
    int adFailCount = 0;

    //Ads ids
    String admobBannerId;
    /**
     * Set by showBanner or showBannerFallback just before a load method runs; loadAdmobBanner,
     * loadAdmobBannerAdaptive and loadFacebookBanner read these fields instead of taking the id as
     * an argument.
     */
    String fbBannerId;



    /**
     * Volley callbacks can arrive after the screen has begun finishing; in that case the dialog is
     * left for onDestroy to dismiss.
     */
    private void dismissProgress() {
        if (!isFinishing()) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Relies on onCategoryClick having filled EditorState first. The analytics values are
     * prefixed, so a category named Kitchen with id 5 is logged as c_name "N_Kitchen" and c_id
     * "I_5". The id is also passed to SubCategoryActivity as the category_id extra.
     */
    private void openSubCategory(){
        Bundle bundle = new Bundle();
        bundle.putString("c_name", "N_" + EditorState.categoryName);
        bundle.putString("c_id", "I_" + EditorState.categoryId);
        analytics.logEvent("category", bundle);

        Intent mainIntent = new Intent(context, SubCategoryActivity.class);
        mainIntent.putExtra("category_id", EditorState.categoryId);
        startActivity(mainIntent);

    }

    // shows a progress dialog and starts loading the categories
    private void fetchCategories() {
        // The dialog cannot be cancelled, so it stays until a reply, a Volley error or an
        // exception reaches dismissProgress. When offline, only a toast is shown and nothing is
        // loaded or opened.
        try {
            if (connectionChecker.isConnected()) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(getResources().getString(R.string.wait_msg));
                progressDialog.setIndeterminate(true);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(false);
                progressDialog.show();

                loadCategoriesFromServer();

            } else {
                ToastHelper.showToast(activity, getResources().getString(R.string.no_internet));
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }


    }

    /**
     * Converts the screen width from pixels to dp for the adaptive banner. For example, 1080 px at
     * density 2.75 gives 392.7, which the int cast truncates to 392 dp.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // adaptive ad size for the current orientation
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    /**
     * Called from onCreate and from the Refresh button on the no-internet screen. Because it calls
     * setContentView again, it replaces whichever layout was showing. Exceptions are recorded to
     * Crashlytics and the screen stays as far as it got.
     */
    private void setupLayout() {
        try {
            setContentView(R.layout.activity_select_category);

            AppUtils.initScreenSize();

            // The cell height keeps a 1.66 ratio to the width. For example, a screenWidth of 1080
            // gives 1080 / 1.1 = 981.8, truncated to 981, and a height of 981 / 1.66 = 590.9,
            // truncated to 590. The width is read from EditorState.screenWidth after
            // AppUtils.initScreenSize has been called.
            double size = EditorState.screenWidth / 1.1;
            itemWidth = (int) size;

            itemHeight = (int) (itemWidth/1.66);

            //recyclerview loading
            recyclerView = findViewById(R.id.rv_category);
            recyclerView.setHasFixedSize(true);
            DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
            recyclerView.setItemAnimator(itemAnimator);
            // A span count of 1 in a vertical grid puts one category card on each row.
            GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 1);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);

            // loadCategoriesFromServer creates its own queue if this one is still null.
            requestQueue = Volley.newRequestQueue(getApplicationContext());

            //getting details from database
            categories = Global.database.getCategories(frameType);

            // A null list means nothing is cached, so the user waits behind the dialog. A non-null
            // list, even an empty one, takes the other branch: it is shown at once (an empty list
            // shows the empty message) and refreshed without a dialog, and that refresh does not
            // redraw because loadingFirst is false.
            if (categories == null) {
                loadingFirst = true;
                fetchCategories();

            } else {
                loadingFirst = false;
                showCategories();
                loadCategoriesFromServer();
            }

            TextView txtTitle = findViewById(R.id.txtTitle);
            TextView txtSubtitle = findViewById(R.id.txtSubtitle);

            txtTitle.setText(getResources().getString(R.string.title_select_category));
            txtSubtitle.setText(getResources().getString(R.string.subtitle_select_category));

            findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });


        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

    }

    /**
     * Reads from the database again instead of using the field, so rows saved by the server reply
     * are picked up. The banner is requested only when an ad config exists and at least one
     * category is shown; otherwise the llShowBanner view is hidden.
     */
    private void showCategories() {

        categories = Global.database.getCategories(frameType);

        if (categories != null) {
            if (categories.size() > 0) {

                findViewById(R.id.txtMsg).setVisibility(View.GONE);

                //setting the adapter....
                adapter = new CategoryAdapter(categories, context, itemWidth, itemHeight, this::onCategoryClick);
                recyclerView.setAdapter(adapter);

            } else {
                findViewById(R.id.txtMsg).setVisibility(View.VISIBLE);
            }
        } else {
            findViewById(R.id.txtMsg).setVisibility(View.VISIBLE);
        }


        //ad management
        LinearLayout llShowBanner = findViewById(R.id.llAds);
        if (Global.adConfig != null) {
            if (categories != null) {
                if (categories.size() > 0) {
                    // This is the first banner attempt on this screen and uses the adaptive AdMob
                    // size. Later retries after failures go through showBanner instead.
                    showBannerFallback(llShowBanner);
                } else {
                    findViewById(R.id.llShowBanner).setVisibility(View.GONE);
                }
            } else {
                findViewById(R.id.llShowBanner).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.llShowBanner).setVisibility(View.GONE);
        }


    }


    /**
     * Refresh does nothing while the device is still offline. Once it is connected, setupLayout
     * rebuilds the whole category screen in place.
     */
    private void showNoInternet(){
        setContentView(R.layout.activity_no_internet);

        findViewById(R.id.btnRefresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(connectionChecker.isConnected()){
                    setupLayout();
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
     * The frame type and the network checker are set before setupLayout runs, because the database
     * query, the request parameters and each connectivity check depend on them. mkdir creates only
     * the last directory of Global.accountPath.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            context = this;
            activity = this;

            frameType = AppUtils.getInt(AppUtils.frameTypeKey, 0, this);

            analytics = FirebaseAnalytics.getInstance(context);

            connectionChecker = new NetworkChecker(context);

            File myDir = new File(Global.accountPath);

            if (!myDir.exists()) {
                myDir.mkdir();
            }

            if(connectionChecker.isConnected()){
                setupLayout();
            }else{
                //for no internet
                showNoInternet();
            }

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * The AdMob view is destroyed but its reference is kept, while the Facebook view is also set
     * to null.
     */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }

        if (fbAdView != null) {
            fbAdView.destroy();
            fbAdView = null;
        }

        // The screen's own request queue and waiting dialog end with it.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Only the AdMob view has pause and resume calls here; the Facebook banner is left
        // running.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }

    /**
     * Retry entry point for the failure listeners. With bannerNetwork 1 and AdMob banners on, it
     * loads a fixed 320x50 AdMob banner, then sets the value to 2 if Facebook banners are on, so
     * the next failure tries Facebook; value 2 works the same way in reverse. If neither branch
     * matches, for example value 1 with AdMob off, nothing loads. With a cap of 3: failures raise
     * the count to 1, 2 and 3, and the next call resets it to 0 and returns without loading.
     * Exceptions are only printed.
     */
    public void showBanner(final LinearLayout llAd) {
        try {
            if (connectionChecker.isConnected()) {

                if (adFailCount >= Global.adConfig.getMaxBannerRetries()) {
                    adFailCount = 0;
                    return;
                }
                if (Global.getDataStore().bannerNetwork == 1 && Global.adConfig.isAdmobEnabled() && Global.adConfig.isAdmobBannerEnabled()) {
                    admobBannerId = AppUtils.resolveAdUnitId(getResources().getString(R.string.admob_banner) + tag);
                    if (admobBannerId != "") {
                        loadAdmobBanner(llAd);
                    }

                    if (Global.getDataStore().bannerNetwork == 1 && Global.adConfig.isFacebookEnabled()
                            && Global.adConfig.isFacebookBannerEnabled()) {
                        // bannerNetwork lives in the shared data store, so this switch also
                        // changes which network the next banner request on another screen uses.
                        Global.getDataStore().bannerNetwork = 2;
                    }
                } else if (Global.getDataStore().bannerNetwork == 2 && Global.adConfig.isFacebookEnabled()
                        && Global.adConfig.isFacebookBannerEnabled()) {

                    fbBannerId = AppUtils.resolveAdUnitId(getResources().getString(R.string.fb_banner) + tag);
                    if (fbBannerId != "") {
                        loadFacebookBanner(llAd);
                    }

                    if (Global.getDataStore().bannerNetwork == 2
                            && Global.adConfig.isAdmobEnabled()
                            && Global.adConfig.isAdmobBannerEnabled()) {
                        Global.getDataStore().bannerNetwork = 1;
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses the same network switching as showBanner, but loads the adaptive AdMob size and skips
     * the fail-count check. It is reached only from showCategories.
     */
    public void showBannerFallback(final LinearLayout llAd) {
        try {
            if (connectionChecker.isConnected()) {

                if (Global.getDataStore().bannerNetwork == 1 && Global.adConfig.isAdmobEnabled() && Global.adConfig.isAdmobBannerEnabled()) {
                    admobBannerId = AppUtils.resolveAdUnitId(getResources().getString(R.string.admob_banner) + tag);
                    if (admobBannerId != "") {
                        loadAdmobBannerAdaptive(llAd);
                    }

                    if (Global.getDataStore().bannerNetwork == 1 && Global.adConfig.isFacebookEnabled()
                            && Global.adConfig.isFacebookBannerEnabled()) {
                        Global.getDataStore().bannerNetwork = 2;
                    }
                } else if (Global.getDataStore().bannerNetwork == 2 && Global.adConfig.isFacebookEnabled()
                        && Global.adConfig.isFacebookBannerEnabled()) {

                    fbBannerId = AppUtils.resolveAdUnitId(getResources().getString(R.string.fb_banner) + tag);
                    if (fbBannerId != "") {
                        loadFacebookBanner(llAd);
                    }

                    if (Global.getDataStore().bannerNetwork == 2
                            && Global.adConfig.isAdmobEnabled()
                            && Global.adConfig.isAdmobBannerEnabled()) {
                        Global.getDataStore().bannerNetwork = 1;
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the container and destroys any earlier AdMob view first, so the container never holds
     * two banners. A failed load counts toward the cap and calls showBanner, which has usually
     * already flipped bannerNetwork, so the retry goes to the other network when that network is
     * enabled.
     */
    public void loadAdmobBanner(final LinearLayout admobAdLayout) {
        admobAdLayout.removeAllViews();
        if (adView != null) {
            adView.destroy();
        }

        adView = new AdView(this);
        AdSize adSize = new AdSize(320, 50);
        adView.setAdSize(adSize);
        adView.setAdUnitId(admobBannerId);
        admobAdLayout.addView(adView);

        AdRequest adRequest;
        // When Global.nonPersonalizedAds is set, the extras from Global.getAdRequestExtras() are
        // attached through AdMobAdapter; otherwise a plain request is built.
        if (Global.nonPersonalizedAds) {
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, Global.getAdRequestExtras()).build();
        } else {
            adRequest = new AdRequest.Builder()
                    .build();
        }
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError errorCode) {
                // Code to be executed when an ad request fails.
                adFailCount++;
                showBanner(admobAdLayout);
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when when the user is about to return
                // to the app after tapping on an ad.
            }
        });

    }

    /**
     * Same as loadAdmobBanner except that the size comes from getAdSize, which fits the banner to
     * the current screen width and orientation.
     */
    public void loadAdmobBannerAdaptive(final LinearLayout admobAdLayout) {
        admobAdLayout.removeAllViews();
        if (adView != null) {
            adView.destroy();
        }

        adView = new AdView(context);
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.setAdUnitId(admobBannerId);
        admobAdLayout.addView(adView);

        AdRequest adRequest;
        if (Global.nonPersonalizedAds) {
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, Global.getAdRequestExtras()).build();
        } else {
            adRequest = new AdRequest.Builder()
                    .build();
        }
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            // A no-fill error goes through showBanner, which applies the fail-count cap and loads
            // the fixed 320x50 banner. Any other error is counted first, then goes the same way.
            @Override
            public void onAdFailedToLoad(LoadAdError errorCode) {
                // Code to be executed when an ad request fails.
                if (errorCode.getCode() == AdRequest.ERROR_CODE_NO_FILL) {
                    showBanner(admobAdLayout);
                } else {
                    adFailCount++;
                    showBanner(admobAdLayout);
                }
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.

            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when when the user is about to return
                // to the app after tapping on an ad.
            }
        });

    }

    /**
     * Clears the container and destroys any earlier Facebook view before creating a new one with
     * the current fbBannerId.
     */
    public void loadFacebookBanner(final LinearLayout fbLayout) {

        fbLayout.removeAllViews();
        if (fbAdView != null) {
            fbAdView.destroy();
        }

        // Global.isTablet selects the 90 dp Facebook banner; otherwise the 50 dp one is used.
        if (Global.isTablet) {
            fbAdView = new com.facebook.ads.AdView(context,
                    fbBannerId,
                    com.facebook.ads.AdSize.BANNER_HEIGHT_90);
        } else {
            fbAdView = new com.facebook.ads.AdView(context,
                    fbBannerId,
                    com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        }

        // Add the ad view to your activity layout
        fbLayout.addView(fbAdView);

        // Set the ad listener callback methods
        com.facebook.ads.AdListener adListener = new com.facebook.ads.AdListener() {
            // A Facebook error counts toward the cap, then retries through showBanner.
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                adFailCount++;
                showBanner(fbLayout);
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
        com.facebook.ads.AdView.AdViewLoadConfig loadAdConfig = fbAdView.buildLoadAdConfig()
                                                                    .withAdListener(adListener)
                                                                    .build();
        // The listener travels in the load config, so errors from this request reach onError and
        // retry through showBanner.
        fbAdView.loadAd(loadAdConfig);


    }

    /**
     * Called by the adapter with the tapped position. A null list, or a position above the list
     * size, shows an error toast. A null entry at that position is ignored without any message.
     * Otherwise EditorState is filled before openSubCategory reads it.
     */
    @Override
    public void onCategoryClick(int position) {
        if(categories != null){
            if(position <= categories.size()){
                Category category =
                        categories.get(position);

                if(category != null){
                    EditorState.categoryName = category.getName();
                    EditorState.categoryId = category.getId();
                    openSubCategory();
                }
            }else{
                //error message
                ToastHelper.showToast(activity, getResources().getString(R.string.msg_error));
            }
        }else{
            //error message
            ToastHelper.showToast(activity, getResources().getString(R.string.msg_error));
        }
    }

    /**
     * Used both for the blocking first load and for the quiet refresh. If the URL resolved from
     * the resource string is empty, the dialog is closed, a toast is shown and no request is made.
     */
    public void loadCategoriesFromServer() {

        try {
            String url = AppUtils.resolveUrl(getResources().getString(R.string.lsr_cal));

            if (AppUtils.isEmpty(url)) {
                dismissProgress();
                ToastHelper.showToast(activity, getResources().getString(R.string.no_url));
                return;
            }

            StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        // A response without "success" counts as an error. getString("msg") throws
                        // JSONException if "msg" is absent, and the catch below still dismisses
                        // the dialog. Any "success" value ends the wait as well.
                        if (jsonObject.has("success")) {
                            // getInt throws JSONException when "success" is not a number; that
                            // lands in the catch, which still closes the dialog. Values other than
                            // 1 and 0 close the dialog and do nothing else.
                            int success = jsonObject.getInt("success");
                            dismissProgress();

                            if (success == 1) {
                                // Each entry of category_applist is saved for the current
                                // frameType. An empty array saves nothing and leaves the list as
                                // it is.
                                JSONArray jsonArray = jsonObject.getJSONArray("category_applist");

                                if (jsonArray != null && jsonArray.length() != 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        JSONObject cobj = jsonArray.getJSONObject(i);

                                        Global.database.saveCategory(cobj, frameType);
                                    }

                                    if (loadingFirst) {
                                        showCategories();
                                    }
                                }

                            } else if (success == 0) {
                                String errorMsg = jsonObject.getString("msg");
                                ToastHelper.showToast(activity, errorMsg);
                            }
                        } else {
                            dismissProgress();
                            String errorMsg = jsonObject.getString("msg");
                            ToastHelper.showToast(activity, errorMsg);
                        }
                    } catch (JSONException e) {
                        dismissProgress();
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A timeout or network failure only closes the dialog; the user sees no
                    // message and the list stays as cached.
                    dismissProgress();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("pub_name", getResources().getString(R.string.account_name));
                    params.put("app_package", getPackageName());
                    params.put("frame_type", String.valueOf(frameType));
                    return params;
                }
            };

            if (connectionChecker.isConnected()) {
                if (requestQueue == null) {
                    requestQueue = Volley.newRequestQueue(context);
                }

                // The request times out after 20000 ms and, with 0 retries, the backoff multiplier
                // has no effect, so a timeout goes straight to the error listener.
                request.setRetryPolicy(new DefaultRetryPolicy(
                        20000,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                requestQueue.add(request);


            }
        } catch (Exception e) {
            dismissProgress();
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }


    }
}
