/*
 * Shows a three-column grid of sticker packs kept in the local database and refreshes that list
 * from a server. On a tap it fetches the chosen pack's sticker records, with a rotating banner ad
 * below the grid. setupStickerStore takes one of two paths. If packs are stored, it shows them at
 * once and updates the database in the background. If none are stored, it waits behind a progress
 * dialog while fetchStickerPackList fills the database, then calls showStickerPacks. A tap copies
 * the pack's details into EditorState's static fields, which checkAndDownloadPack,
 * downloadStickerFiles and openStore then read in that order. Banner loads alternate between AdMob
 * and Facebook through the shared bannerNetwork value, and failures loop back through loadBannerAd
 * until adFailureCount reaches the configured cap.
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
import com.fenveno.photoframe.homeinterior.adapters.StickerStoreAdapter;
import com.fenveno.photoframe.homeinterior.common.NetworkChecker;
import com.fenveno.photoframe.homeinterior.common.ToastHelper;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import app.db.AppUtils;
import app.db.StickerItem;
import app.db.StickerPackItem;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Grid taps arrive through onItemClick, which showStickerPacks hands to StickerStoreAdapter as
 * this::onItemClick.
 */
public class StickerStoreActivity extends Activity implements StickerStoreAdapter.ItemClickListener {
    Context context;
    Activity activity;
    ProgressDialog progressDialog;
    NetworkChecker networkChecker = null;
    RequestQueue requestQueue;
    /**
     * Appended to the banner resource string before AppUtils.resolveAdUnitId, so the ad unit
     * lookup is specific to this screen.
     */
    String adSuffix = "StickerStoreActivity";
    /**
     * onItemClick indexes this list by adapter position, so it must be the same list object given
     * to the adapter in showStickerPacks. Each database read replaces it.
     */
    public static ArrayList<StickerPackItem> stickerPacks;
    /**
     * True when the database had no packs at setup. The list response then closes the progress
     * dialog and builds the grid. When false, the grid is already shown and the response only
     * updates the database.
     */
    boolean firstLoad = true;
    private FirebaseAnalytics analytics;
    private RecyclerView.Adapter stickerAdapter;
    private RecyclerView recyclerView;
    /**
     * Cell size in pixels, set in setupStickerStore and passed to the adapter.
     */
    int itemWidth;
    int itemHeight;
    ArrayList<StickerItem> stickerItems;
    private AdView admobBanner = null;
    private com.facebook.ads.AdView facebookBanner = null;
    /**
     * Counts failed banner loads. loadBannerAd stops retrying and resets it to zero once it
     * reaches getMaxBannerRetries.
     */
    int adFailureCount = 0;
    /**
     * Resolved again before each load and read by the banner builders through these fields rather
     * than parameters.
     */
    String admobBannerId, facebookBannerId;

    /**
     * Set by checkAndDownloadPack to the folder of the pack last tapped.
     */
    public static String packFolderPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            context = this;
            activity = this;
            analytics = FirebaseAnalytics.getInstance(this);
            networkChecker = new NetworkChecker(this);
            requestQueue = Volley.newRequestQueue(getApplicationContext());

            // The connection is checked once at creation. The offline layout's refresh button
            // retries setupStickerStore later.
            if (networkChecker.isConnected()) {
                setupStickerStore();
            } else {
                showNoInternet();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * If the layout or header setup throws, the method returns before the grid code, which would
     * otherwise look up views that may not exist.
     */
    private void setupStickerStore() {
        try {
            setContentView(R.layout.activity_sticker_store);
            AppUtils.initScreenSize();
            TextView txtTitle = findViewById(R.id.txtTitle);
            TextView txtSubTitle = findViewById(R.id.txtSubtitle);
            txtTitle.setText(getResources().getString(R.string.title_sticker_store));
            txtSubTitle.setText(getResources().getString(R.string.title_sticker_store_subtitle));
            // Leaves with RESULT_OK and an empty intent, the same result onBackPressed gives.
            findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
            return;
        }

        try {
            // Cells are square. For example, a screen width of 1080 gives 1080 / 3.3 = 327.27,
            // cast to 327, so three columns take 981 and leave room for spacing.
            itemWidth = (int) (EditorState.screenWidth / 3.3);
            itemHeight = (int) (EditorState.screenWidth / 3.3);
            recyclerView = findViewById(R.id.recycler_view_sticker_packages);
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 3);
            recyclerView.setLayoutManager(layoutManager);

            // A null result means nothing is stored and selects the first-load path below.
            stickerPacks = Global.database.getStickerPacks(false);

            // Null leads to a dialog and fetch, and the grid is built when the response arrives.
            // Otherwise the stored packs show now and the database is refreshed quietly. The
            // refreshed rows appear only the next time this screen opens. An empty but non-null
            // list also takes the quiet path, so no dialog shows and the grid stays empty for this
            // visit.
            if (stickerPacks == null) {
                firstLoad = true;
                loadPackageList();
            } else {
                firstLoad = false;
                showStickerPacks();
                if (networkChecker.isConnected()) {
                    fetchStickerPackList(getPackageName());
                }
            }
            // The subscription runs on every setup. Its completion callback does not change the
            // screen.
            FirebaseMessaging.getInstance().subscribeToTopic("ffs_sticker_pack").addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    task.isSuccessful();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * The dialog cannot be cancelled by the user. Only dismissProgress, reached from the list
     * response, error or failure paths of fetchStickerPackList, or onDestroy, closes it. When
     * offline only a toast shows and the grid stays empty.
     */
    private void loadPackageList() {
        try {
            if (networkChecker.isConnected()) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(getResources().getString(R.string.wait_msg));
                progressDialog.setIndeterminate(true);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(false);
                progressDialog.show();

                fetchStickerPackList(getPackageName());
            } else {
                ToastHelper.showToast(activity, getResources().getString(R.string.no_internet));
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * The database is read again so packs just saved by fetchStickerPackList appear. The adapter
     * is only created when at least one pack exists.
     */
    private void showStickerPacks() {
        stickerPacks = Global.database.getStickerPacks(false);
        if (stickerPacks != null) {
            if (stickerPacks.size() > 0) {

                stickerAdapter = new StickerStoreAdapter(stickerPacks, context, itemWidth, itemHeight, this::onItemClick);
                recyclerView.setAdapter(stickerAdapter);
            }
        }

        LinearLayout llAds = findViewById(R.id.llAds);
        // A banner is requested only when online, with ad config loaded and at least one pack.
        // Otherwise the whole banner container is hidden.
        if (networkChecker.isConnected() && Global.adConfig != null && stickerPacks != null && stickerPacks.size() > 0) {
            loadNextBannerAd(llAds);
        } else {
            findViewById(R.id.llShowBanner).setVisibility(View.GONE);
        }
    }

    /**
     * Swaps in the offline layout. Refresh rebuilds the store only if a connection is now present,
     * so a tap while still offline does nothing.
     */
    private void showNoInternet() {
        setContentView(R.layout.activity_no_internet);
        findViewById(R.id.btnRefresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (networkChecker.isConnected()) {
                    setupStickerStore();
                }
            }
        });
        findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onItemClick(int position) {
        // An offline tap only shows a toast and changes no state.
        if (networkChecker.isConnected()) {
            StickerPackItem item = stickerPacks.get(position);
            if (item != null) {
                // These three static fields carry the selection to checkAndDownloadPack, the
                // download request parameters and openStore. The id is stored as a string and
                // parsed back to an int when stickers are saved.
                EditorState.stickerPackage = item.getStickerPackage();
                EditorState.stickerPackId = String.valueOf(item.getId());
                EditorState.stickerPackName = item.getName();

                // The cell is marked downloaded and redrawn before the folder check or download
                // starts, whatever their outcome.
                stickerPacks.get(position).setDownloaded(true);
                stickerAdapter.notifyItemChanged(position);
                checkAndDownloadPack();
            }

        } else {
            ToastHelper.showToast(activity, getResources().getString(R.string.no_internet));
        }
    }

    private void checkAndDownloadPack() {
        try {
            // Each pack gets a hidden folder named after its id under stickersPath.
            packFolderPath = Global.stickersPath + "/." + EditorState.stickerPackId;
            File file = new File(packFolderPath);
            if (!file.isDirectory()) {
                file.mkdirs();
            }

            // Stays null if the folder could not be created, and the method then goes straight to
            // openStore. Only .png and .webp files are counted.
            File[] listFilesOld = null;
            if (file.exists()) {
                listFilesOld = file.listFiles(new FilenameFilter() {
                    public boolean accept(File file, String name) {
                        return name.endsWith(".png") || name.endsWith(".webp");
                    }
                });
            }


            // The analytics event is logged on every tap, before the download decision.
            Bundle bundle = new Bundle();
            bundle.putString("sticker_pkg_name", EditorState.stickerPackName);
            bundle.putString("sticker_pkg_id", EditorState.stickerPackId);
            bundle.putString("sticker_pkg", EditorState.stickerPackage);
            bundle.putString("type", "Store Visit");
            analytics.logEvent("sticker_pack", bundle);

            // Fewer than 10 image files while online triggers a fetch. For example, 4 files start
            // the download, while 12 files, or a null listing, skip to openStore.
            if (listFilesOld != null && listFilesOld.length < 10 && networkChecker.isConnected()) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(getResources().getString(R.string.wait_msg));
                progressDialog.setIndeterminate(true);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(false);
                progressDialog.show();
                downloadStickerFiles();
            } else {
                openStore();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    private void openStore() {
        // The pack is marked downloaded in the database only when online. Offline, a toast shows
        // and the flag is not set.
        if (networkChecker.isConnected()) {
            Global.database.markStickerPackDownloaded(EditorState.stickerPackId);
        } else {
            ToastHelper.showToast(activity, getResources().getString(R.string.no_internet));
        }
    }

    @Override
    public void onBackPressed() {
        // Returns RESULT_OK with an empty intent so the caller gets the same result as from the
        // header back button.
        Intent intent = new Intent();
        setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
    }

    private void dismissProgress() {
        // Skipped while finishing, because onDestroy dismisses the dialog itself then. The null
        // check covers the cached path, where no dialog was ever created.
        if (!isFinishing()) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Sends tot_sticker, sticker_package and app_package as POST form fields to the URL resolved
     * from the resource key. Only a success of 1 with a non-empty result saves sticker records
     * under the current pack id, and then calls openStore.
     */
    public void downloadStickerFiles() {
        try {
            String urlKey = getResources().getString(R.string.stkr_pkg_frm);
            String url = AppUtils.resolveUrl(urlKey);
            if (!AppUtils.isEmpty(url)) {
                Request<String> request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            stickerItems = new ArrayList<StickerItem>();
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.has("success")) {
                                int success = jsonObject.getInt("success");
                                // Any success value, an empty result too, ends the wait.
                                dismissProgress();
                                // A success of 1 with an empty result array closes the dialog but
                                // leaves the pack unmarked in the database.
                                if (success == 1) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("result");

                                    if (jsonArray != null) {
                                        if (jsonArray.length() != 0) {

                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                JSONObject obj = jsonArray.getJSONObject(i);
                                                // Each record is saved with the pack id parsed back
                                                // from EditorState.stickerPackId.
                                                Global.database.saveSticker(obj, Integer.valueOf(EditorState.stickerPackId));
                                            }

                                            openStore();
                                        }
                                    }
                                } else if (success == 0) {
                                    // A success of 0 shows nothing to the user, because the dialog
                                    // is already closed.
                                    jsonObject.getString("msg");
                                }
                            } else {
                                // With no success key, the server's msg is shown as a toast. If
                                // msg is missing too, getString throws, the JSONException handler
                                // runs, and only the dialog closes.
                                dismissProgress();
                                String msg = jsonObject.getString("msg");
                                ToastHelper.showToast(activity, msg);
                            }
                        } catch (JSONException ex) {
                            dismissProgress();
                            ex.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error or timeout the dialog closes and nothing else
                        // happens.
                        dismissProgress();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("tot_sticker", EditorState.totalStickers);
                        params.put("sticker_package", EditorState.stickerPackage);
                        params.put("app_package", getPackageName());
                        return params;
                    }
                };

                // The connection is checked again here. If it has dropped, the request is not
                // queued.
                if (networkChecker.isConnected()) {
                    if (requestQueue == null) {
                        // The queue is recreated from the activity context only if onCreate did
                        // not create one.
                        requestQueue = Volley.newRequestQueue(context);
                    }
                    // A 20000 ms timeout with 0 retries means one attempt, so the error listener
                    // fires after at most about 20 seconds.
                    request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                    requestQueue.add(request);
                }
            } else {
                // An empty resolved URL closes the dialog and shows the no_url toast instead of
                // sending a request.
                dismissProgress();
                ToastHelper.showToast(activity, getResources().getString(R.string.no_url));
            }
        } catch (Exception ex) {
            dismissProgress();
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Sends pkg as app_package. Each returned pack is saved together with the response's
     * sticker_folder_path.
     */
    public void fetchStickerPackList(String pkg) {
        try {
            String urlKey = getResources().getString(R.string.stkr_pkg);
            String url = AppUtils.resolveUrl(urlKey);
            if (!AppUtils.isEmpty(url)) {
                Request<String> request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.has("success")) {
                                int success = jsonObject.getInt("success");
                                // On the first load any success value, an empty result too, ends
                                // the wait.
                                if (firstLoad) {
                                    dismissProgress();
                                }
                                // This is read before success is checked, so a response without it
                                // throws JSONException even when success is 0. That handler then
                                // only closes the dialog.
                                String folderPath = jsonObject.getString("sticker_folder_path");
                                if (success == 1) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("result");

                                    if (jsonArray != null) {
                                        if (jsonArray.length() != 0) {
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                JSONObject obj = jsonArray.getJSONObject(i);
                                                Global.database.saveStickerPack(obj, folderPath);
                                            }
                                            // Only the first load redraws the grid. Later
                                            // refreshes just update the database.
                                            if (firstLoad) {
                                                showStickerPacks();
                                            }
                                        }
                                    }
                                } else if (success == 0) {
                                    // A success of 0 closes the dialog whether or not this is the
                                    // first load.
                                    dismissProgress();
                                    jsonObject.getString("msg");
                                }
                            } else {
                                // With no success key, the server's msg is shown. A missing msg
                                // falls into the JSONException handler.
                                dismissProgress();
                                String msg = jsonObject.getString("msg");
                                ToastHelper.showToast(activity, msg);
                            }
                        } catch (JSONException ex) {
                            dismissProgress();
                            ex.printStackTrace();
                        } catch (Exception ex) {
                            dismissProgress();
                            ex.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissProgress();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("app_package", pkg);
                        return params;
                    }
                };

                if (networkChecker.isConnected()) {
                    if (requestQueue == null) {
                        requestQueue = Volley.newRequestQueue(context);
                    }
                    request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                    requestQueue.add(request);
                }
            } else {
                dismissProgress();
                ToastHelper.showToast(activity, getResources().getString(R.string.no_url));
            }
        } catch (Exception ex) {
            dismissProgress();
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Releases both banner views before the activity ends.
     */
    @Override
    public void onDestroy() {
        if (admobBanner != null) {
            admobBanner.destroy();
        }
        if (facebookBanner != null) {
            facebookBanner.destroy();
            facebookBanner = null;
        }
        // The screen's own request queue and waiting dialog end with it.
        if (requestQueue != null) {
            // Stopping the queue ends its dispatching, so queued requests are not processed after
            // the screen is gone.
            requestQueue.stop();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Only the AdMob banner is paused and resumed here. The Facebook view gets no lifecycle
        // calls besides destroy.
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

    /**
     * This is the retry path, called from the banner failure listeners. With a cap of 3, the call
     * made after the third counted failure resets the count to 0 and loads nothing.
     */
    public void loadBannerAd(LinearLayout llAds) {
        try {
            if (networkChecker.isConnected()) {
                if (adFailureCount >= Global.adConfig.getMaxBannerRetries()) {
                    adFailureCount = 0;
                    return;
                }

                // bannerNetwork is shared through Global.getDataStore(), where 1 selects AdMob and
                // 2 selects Facebook. After a load, it flips to the other network if that one is
                // enabled, so the next retry or screen tries it. For example, with both enabled
                // and a value of 1, AdMob loads and the value becomes 2. A failure then loads
                // Facebook and sets it back to 1. If the selected network is disabled, nothing
                // loads and the value does not change.
                if (Global.getDataStore().bannerNetwork == 1) {
                    if (Global.adConfig.isAdmobEnabled() && Global.adConfig.isAdmobBannerEnabled()) {
                        admobBannerId = getResources().getString(R.string.admob_banner) + adSuffix;
                        admobBannerId = AppUtils.resolveAdUnitId(admobBannerId);
                        if (admobBannerId != "") {
                            loadAdMobBanner(llAds);
                        }
                        if (Global.getDataStore().bannerNetwork == 1 && Global.adConfig.isFacebookEnabled() && Global.adConfig.isFacebookBannerEnabled()) {
                            Global.getDataStore().bannerNetwork = 2;
                        } else {
                            Global.getDataStore().bannerNetwork = 1;
                        }
                    }
                } else {
                    if (Global.getDataStore().bannerNetwork == 2) {
                        if (Global.adConfig.isFacebookEnabled() && Global.adConfig.isFacebookBannerEnabled()) {
                            facebookBannerId = getResources().getString(R.string.fb_banner) + adSuffix;
                            facebookBannerId = AppUtils.resolveAdUnitId(facebookBannerId);
                            if (facebookBannerId != "") {
                                loadFacebookBanner(llAds);
                            }
                            if (Global.getDataStore().bannerNetwork == 2 && Global.adConfig.isAdmobEnabled() && Global.adConfig.isAdmobBannerEnabled()) {
                                Global.getDataStore().bannerNetwork = 1;
                            } else {
                                Global.getDataStore().bannerNetwork = 2;
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * This is the first banner load for the screen. It rotates bannerNetwork the same way as
     * loadBannerAd but skips the retry cap check, and its AdMob path uses the adaptive size and
     * treats no-fill separately.
     */
    public void loadNextBannerAd(LinearLayout llAds) {
        try {
            if (networkChecker.isConnected()) {
                if (Global.getDataStore().bannerNetwork == 1) {
                    if (Global.adConfig.isAdmobEnabled() && Global.adConfig.isAdmobBannerEnabled()) {
                        admobBannerId = getResources().getString(R.string.admob_banner) + adSuffix;
                        admobBannerId = AppUtils.resolveAdUnitId(admobBannerId);
                        if (admobBannerId != "") {
                            loadAdMobBannerWithFallback(llAds);
                        }

                        if (Global.getDataStore().bannerNetwork == 1 && Global.adConfig.isFacebookEnabled() && Global.adConfig.isFacebookBannerEnabled()) {
                            Global.getDataStore().bannerNetwork = 2;
                        } else {
                            Global.getDataStore().bannerNetwork = 1;
                        }
                    }
                } else {
                    if (Global.getDataStore().bannerNetwork == 2) {
                        if (Global.adConfig.isFacebookEnabled() && Global.adConfig.isFacebookBannerEnabled()) {
                            facebookBannerId = getResources().getString(R.string.fb_banner) + adSuffix;
                            facebookBannerId = AppUtils.resolveAdUnitId(facebookBannerId);
                            if (facebookBannerId != "") {
                                loadFacebookBanner(llAds);
                            }

                            if (Global.getDataStore().bannerNetwork == 2 && Global.adConfig.isAdmobEnabled() && Global.adConfig.isAdmobBannerEnabled()) {
                                Global.getDataStore().bannerNetwork = 1;
                            } else {
                                Global.getDataStore().bannerNetwork = 2;
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void loadAdMobBanner(LinearLayout llAds) {
        // The container is cleared and the previous AdView destroyed, so at most one AdMob view is
        // attached at a time.
        llAds.removeAllViews();
        if (admobBanner != null) {
            admobBanner.destroy();
        }
        admobBanner = new AdView(this);
        // A fixed 320 x 50 size, unlike the adaptive size used on the first load.
        AdSize adSize = new AdSize(320, 50);
        admobBanner.setAdSize(adSize);
        admobBanner.setAdUnitId(admobBannerId);
        llAds.addView(admobBanner);

        AdRequest adRequest = null;
        // Extra network parameters are attached only when Global.nonPersonalizedAds is set.
        if (Global.nonPersonalizedAds) {
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, Global.getAdRequestExtras())
                    .build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }

        admobBanner.loadAd(adRequest);
        // The listener is attached after loadAd is called.
        admobBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Every AdMob failure on this path counts toward the retry cap.
                adFailureCount++;
                loadBannerAd(llAds);
            }
        });
    }

    public void loadAdMobBannerWithFallback(LinearLayout llAds) {
        llAds.removeAllViews();
        if (admobBanner != null) {
            admobBanner.destroy();
        }
        admobBanner = new AdView(context);
        // The size is derived from the current screen width, see getAdaptiveAdSize.
        AdSize adSize = getAdaptiveAdSize();
        admobBanner.setAdSize(adSize);
        admobBanner.setAdUnitId(admobBannerId);
        llAds.addView(admobBanner);

        AdRequest adRequest = null;
        if (Global.nonPersonalizedAds) {
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, Global.getAdRequestExtras())
                    .build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }

        admobBanner.loadAd(adRequest);
        admobBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            // A no-fill error goes to the capped loadBannerAd. Other errors are counted in
            // adFailureCount first, then go the same way.
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                if (loadAdError.getCode() == AdRequest.ERROR_CODE_NO_FILL) {
                    loadBannerAd(llAds);
                } else {
                    adFailureCount++;
                    loadBannerAd(llAds);
                }
            }
        });
    }

    /**
     * Uses a 90 dp tall banner when Global.isTablet is set, otherwise 50 dp.
     */
    public void loadFacebookBanner(LinearLayout llAds) {
        llAds.removeAllViews();
        if (facebookBanner != null) {
            facebookBanner.destroy();
        }
        // The old view is destroyed before a new one is built, so repeated retries do not stack
        // views in the container.
        if (Global.isTablet) {
            facebookBanner = new com.facebook.ads.AdView(context, facebookBannerId, com.facebook.ads.AdSize.BANNER_HEIGHT_90);
        } else {
            facebookBanner = new com.facebook.ads.AdView(context, facebookBannerId, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        }

        llAds.addView(facebookBanner);

        com.facebook.ads.AdListener adListener = new com.facebook.ads.AdListener() {

            // Increments the failure count that the capped loadBannerAd checks.
            @Override
            public void onError(Ad ad, AdError adError) {
                adFailureCount++;
                loadBannerAd(llAds);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };

        // The listener is passed through the load config rather than set on the view.
        facebookBanner.loadAd(facebookBanner.buildLoadAdConfig().withAdListener(adListener).build());
    }


    private AdSize getAdaptiveAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixel width to dp by dividing by density and truncating the result. For
        // example, 1080 px at density 2.75 gives 392.7, cast to 392, for an anchored adaptive
        // banner in the current orientation.
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

}
