/*
 * Shows the sticker packs stored on the device in a horizontal row and the selected pack's
 * stickers in a three-column grid, and returns the tapped sticker's file path to the caller. Packs
 * come from Global.database. Stickers come from the database too, or, when none are stored, from a
 * Volley POST whose pages are requested as the grid scrolls to its last item. The stickers list,
 * stickerIds, noMorePages and loadingMore are shared between the scroll listener and the response
 * callbacks, while the static EditorState fields hold the selected pack. A banner is loaded from
 * AdMob or Facebook, and the network choice flips in Global.getDataStore().bannerNetwork after
 * each load. Failed loads retry until adFailCount reaches the configured limit.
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
import com.fenveno.photoframe.homeinterior.adapters.StickerAdapter;
import com.fenveno.photoframe.homeinterior.adapters.StickerPackAdapter;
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
import app.db.StickerItem;
import app.db.StickerPackItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Grid taps arrive in onItemClick and pack-row taps in onPackClick; both adapters are given method
 * references to these.
 */
public class SelectStickerPackActivity extends Activity implements StickerAdapter.ItemClickListener,StickerPackAdapter.OnStickerPackClickListener {

    /**
     * Both activity and context are set to this in onCreate before anything else runs.
     */
    Activity activity;
    Context context;
    private RecyclerView packRecycler;
    private RecyclerView stickerRecycler;
    /**
     * Replaced by setupStickerAdapter each time the list is rebuilt, so the paging notify calls
     * always go to the adapter that holds the current stickers list.
     */
    private RecyclerView.Adapter stickerAdapter;
    /**
     * Created only when fetchStickers first gets as far as sending, then reused for every later
     * request.
     */
    RequestQueue requestQueue;
    StickerPackAdapter packAdapter;
    /**
     * Stays null if the database is null or returns null, in which case the no-photo text is shown
     * instead of the row.
     */
    ArrayList<StickerPackItem> packs;
    /**
     * While a page request is running, the last entry is a null that stands for the loading
     * footer.
     */
    ArrayList<StickerItem> stickers=null;
    /**
     * Holds the comma-separated ids of the stickers already listed, sent as "stkr_ids". It is
     * emptied for each pack, rebuilt before each further page and ends with a comma, e.g. "4,7,9,".
     */
    StringBuilder stickerIds  = new StringBuilder();
    /**
     * A third of the width with some margin, e.g. 1080 / 3.5 = 308.57, cast down to 308. It is
     * used as both width and height of pack items and as the sticker item size.
     */
    int itemWidth;
    /**
     * A new dialog is made for each first-page fetch; later pages are loaded without one.
     */
    ProgressDialog progressDialog;
    TextView noPhotoText;
    GridLayoutManager stickerLayoutManager;
    /**
     * Set once the server answers with success 0 or an empty page. After that, scrolling never
     * requests another page for this pack.
     */
    Boolean noMorePages = false;
    /**
     * Set once a page request starts and cleared when its response or error ends it, so that
     * further scroll events do not send duplicate requests.
     */
    boolean loadingMore = false;
    String fbBannerId;
    String admobBannerId;
    NetworkChecker networkChecker = null;
    /**
     * Directory of the selected pack's images: the storage path plus "/." plus the pack id, e.g.
     * pack 12 gives "<stickersPath>/.12".
     */
    public static String stickerDirPath=null;
    /**
     * Appended to each banner id string before AppUtils.resolveAdUnitId turns it into the unit id.
     */
    String adSuffix = "SelectStickerPackActivity";
    private FirebaseAnalytics analytics;
    private AdView admobView = null;
    private com.facebook.ads.AdView facebookView = null;
    /**
     * Counts banner load failures. retryBannerAd resets it to 0 and stops retrying once it reaches
     * Global.adConfig.getMaxBannerRetries().
     */
    int adFailCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        activity = this;
        networkChecker = new NetworkChecker(this);

        analytics = FirebaseAnalytics.getInstance(this);
        // Only initViews sets up the sticker layout. When the device is offline, the retry screen
        // stays until Refresh is pressed with a connection.
        if(networkChecker.isConnected()) {
            initViews();
        }
        else {
            showNoInternet();
        }

    }

    @Override
    public void onDestroy() {
        if (admobView != null) {
            admobView.destroy();
        }
        if (facebookView != null) {
            facebookView.destroy();
            facebookView = null;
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
        if (admobView != null) {
            // Only the AdMob banner receives pause and resume calls; the Facebook view is only
            // destroyed.
            admobView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (admobView != null) {
            admobView.resume();
        }
        super.onResume();
    }

    private void initViews() {
        // Any exception here is recorded to Crashlytics and the screen is left as far as it got.
        try {
            setContentView(R.layout.activity_emoji);
            itemWidth=(int)(EditorState.screenWidth/3.5);

            packRecycler = findViewById(R.id.rvStickerPacks);
            stickerRecycler = findViewById(R.id.rvStickers);
            noPhotoText = findViewById(R.id.txtNoPhoto);
            AppUtils.initScreenSize();

            findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

            findViewById(R.id.llStickerStore).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(SelectStickerPackActivity.this, StickerStoreActivity.class);
                    // Request code 9 is matched in onActivityResult, where a RESULT_OK from the
                    // store reloads the packs.
                    startActivityForResult(intent, 9);
                }
            });

            LinearLayoutManager packLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            packRecycler.setLayoutManager(packLayoutManager);

            // Fixed size tells RecyclerView that item changes do not resize the grid itself, so
            // inserts and removals during paging skip a full relayout.
            stickerRecycler.setHasFixedSize(true);
            stickerRecycler.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());

            // Three columns. onScrolled compares the last visible position with stickers.size() -
            // 1 to detect the end of this grid.
            stickerLayoutManager = new GridLayoutManager(getApplicationContext(), 3);
            stickerRecycler.setLayoutManager(stickerLayoutManager);

            // Must run after the views above are found, because loadStickerPacks writes to
            // noPhotoText, packRecycler and stickerRecycler.
            loadStickerPacks();
        }
        catch(Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloading also selects the first pack again, discarding the grid's current pack and
        // paging state.
        if(requestCode == 9 && resultCode == RESULT_OK){
            try{
                loadStickerPacks();
            }
            catch(Exception e){
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    void loadStickerPacks(){
        // If the database is null, packs keeps its previous value, which is null on the first
        // load.
        if(Global.database!=null){
            packs = Global.database.getDownloadedStickerPacks();
        }

        // Only null shows the no-photo text. An empty list takes the else branch, giving an empty
        // row, a banner and no sticker load.
        if(packs==null){
            noPhotoText.setVisibility(View.VISIBLE);
            findViewById(R.id.llShowBanner).setVisibility(View.GONE);

        }else {
            noPhotoText.setVisibility(View.GONE);
            LinearLayout linearLayout = findViewById(R.id.llAds);
            findViewById(R.id.llShowBanner).setVisibility(View.VISIBLE);
            // With no ad configuration, the banner area is hidden even though packs exist.
            if (Global.adConfig != null) {
                loadBannerAd(linearLayout);
            }
            else
            {
                findViewById(R.id.llShowBanner).setVisibility(View.GONE);
            }

            if (packs != null) {
                packAdapter = new StickerPackAdapter(packs, context, itemWidth, itemWidth, this::onPackClick);
                packRecycler.setAdapter(packAdapter);
            }

            // The first pack is selected by default, e.g. pack id 12 sets stickerPackId "12" and
            // stickerDirPath "<stickersPath>/.12".
            if (packs != null && packs.size() > 0) {
                EditorState.stickerPackage = packs.get(0).getStickerPackage();
                EditorState.stickerPackId = String.valueOf(packs.get(0).getId());
                EditorState.stickerPackName = packs.get(0).getName();
                stickerDirPath = Global.stickersPath + "/." + EditorState.stickerPackId;
                loadSelectedPack();
            }
        }
    }


    /**
     * Resets paging state for the newly selected pack before the scroll listener can fire.
     */
    private void loadSelectedPack() {
        noMorePages = false;
        loadingMore = false;
        stickerIds = new StringBuilder();
        // A new listener is added on every call; each listener reads the same shared fields reset
        // just above.
        addScrollListener();
        // Stored stickers are shown without any request; a page is fetched only when the grid
        // scrolls to its end. With none stored, the first page is fetched behind a dialog into an
        // empty list.
        stickers = Global.database.getStickers(Integer.valueOf(EditorState.stickerPackId));
        if(stickers==null) {
            stickers = new ArrayList<>();
            setupStickerAdapter();
            fetchStickersWithDialog(false);
        }
        else{
            setupStickerAdapter();
        }
    }

    private void fetchStickersWithDialog(Boolean loadMore) {
        try{
            // Creates the pack's image directory if it is missing. The mkdirs result is not
            // checked.
            if(stickerDirPath!=null){
                File directory = new File(stickerDirPath);
                if (!directory.isDirectory()) {
                    directory.mkdirs();
                }
            }

            // Every call logs a "selected_type" analytics event with the pack's name, id and
            // package, even when offline.
            Bundle bundle = new Bundle();
            bundle.putString("sticker_pkg_name", EditorState.stickerPackName);
            bundle.putString("sticker_pkg_id", EditorState.stickerPackId);
            bundle.putString("sticker_pkg", EditorState.stickerPackage);

            analytics.logEvent("selected_type",bundle);
            // The dialog cannot be cancelled by the user. It is closed by hideProgressDialog in
            // fetchStickers' response, error or exception paths.
            if(networkChecker.isConnected()) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(getResources().getString(R.string.wait_msg));
                progressDialog.setIndeterminate(true);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(false);
                progressDialog.show();
                fetchStickers(loadMore);
            }
            else {
                ToastHelper.showToast(activity,getResources().getString(R.string.no_internet));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Builds an anchored adaptive banner size for the current orientation from the screen width in
     * dp.
     */
    private AdSize createAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Pixels divided by density gives dp, e.g. 1080 / 2.75 = 392.7, cast down to 392.
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    /**
     * Wraps the current stickers list in a new adapter, so any later insert or remove
     * notifications must go through stickerAdapter after this call.
     */
    private void setupStickerAdapter() {
        if(stickers!=null) {
            itemWidth=(int)(EditorState.screenWidth/3.5);
            stickerAdapter = new StickerAdapter(stickers, context, itemWidth,this::onItemClick);
            stickerRecycler.setAdapter(stickerAdapter);
        }
    }

    private void addScrollListener() {
        stickerRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // After the pack is exhausted, each scroll clears loadingMore. This also covers an
                // empty last page, which leaves loadingMore true.
                if (noMorePages) {
                    loadingMore = false;
                    return;
                }
                if (!loadingMore) {
                    if (stickerLayoutManager != null && stickers != null) {
                        // Last item reached: request the next page
                        if (stickerLayoutManager.findLastVisibleItemPosition() == stickers.size() - 1) {
                            // Called before loadingMore is set. Volley delivers responses on the
                            // main thread, so the response cannot run before the next line.
                            loadMoreStickers();
                            loadingMore = true;
                        }
                    }
                }
            }
        });
    }

    /**
     * Appends the footer, rebuilds the id list without it and requests the next page without a
     * dialog.
     */
    private void loadMoreStickers() {
        // A null entry stands for the loading footer
        stickers.add(null);
        // The notification is posted because this runs inside onScrolled, where RecyclerView does
        // not accept adapter changes; it runs after the callback returns.
        stickerRecycler.post(new Runnable() {
            @Override
            public void run() {
                if (stickers != null) {
                    stickerAdapter.notifyItemInserted(stickers.size() - 1);
                }
            }
        });

        // Null entries are skipped so the footer adds no id, e.g. ids 4 and 7 plus footer give
        // "4,7,".
        stickerIds  = new StringBuilder();
        for (StickerItem sticker : stickers) {
            if (sticker != null) {
                stickerIds.append(sticker.getId()+",");
            }
        }
        fetchStickers(true);
    }

    /**
     * Refresh does nothing while still offline. Once connected, initViews replaces this layout
     * with the sticker screen.
     */
    private void showNoInternet() {
        setContentView(R.layout.activity_no_internet);
        findViewById(R.id.btnRefresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(networkChecker.isConnected())
                    initViews();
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
     * Skips the dismiss while the activity is finishing. progressDialog is null if no dialog has
     * been shown yet.
     */
    private void hideProgressDialog() {
        if (!isFinishing()) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        // A null entry is the loading footer, so tapping it does nothing.
        StickerItem sticker = stickers.get(position);
        if (sticker != null) {
            // The path joins the pack directory and the sticker's image name, e.g.
            // "<stickersPath>/.12/" plus the name. It is stored in EditorState and returned as the
            // "imgPath" extra.
            EditorState.selectedImagePath = stickerDirPath+"/"+sticker.getImageName();
            Intent i = new Intent();
            i.putExtra("imgPath",EditorState.selectedImagePath);
            setResult(RESULT_OK, i);
            finish();
        }
    }

    @Override
    public void onPackClick(int position) {
        // Performs the same selection steps as loadStickerPacks does for the first pack, then
        // reloads the grid for this pack.
        StickerPackItem item = packs.get(position);
        if(item!=null)
        {
            EditorState.stickerPackage = item.getStickerPackage();
            EditorState.stickerPackId = String.valueOf(item.getId());
            EditorState.stickerPackName = item.getName();
            stickerDirPath = Global.stickersPath+"/."+EditorState.stickerPackId;
            loadSelectedPack();

        }
    }

    /**
     * loadMore true means a footer entry sits at the end of stickers and must be removed before
     * new items are added or when the request ends.
     */
    public void fetchStickers(final Boolean loadMore){
        try{
            // The URL comes from a string resource resolved by AppUtils. An empty result closes the
            // dialog, shows a toast and sends no request.
            String fullUrl = getResources().getString(R.string.stkr_pkg_frm);
            fullUrl = AppUtils.resolveUrl(fullUrl);
            if(AppUtils.isEmpty(fullUrl))
            {
                hideProgressDialog();
                ToastHelper.showToast(activity,getResources().getString(R.string.no_url));
                return;
            }

            // Volley posts the map from getParams as the form body; both callbacks run on the main
            // thread.
            Request<String> newRequest = new StringRequest(Request.Method.POST, fullUrl,
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject resultObj = new JSONObject(response);
                                // A reply without "success" shows its "msg" as a toast. If "msg"
                                // is also missing, the JSONException catch only closes the dialog.
                                if(resultObj.has("success")){
                                    int success = resultObj.getInt("success");
                                    hideProgressDialog();
                                    if(success==1){
                                        int insertStart = 0;
                                        JSONArray jsonArray = resultObj.getJSONArray("result");
                                        // An empty or missing array ends the pack, as success 0
                                        // does, and returns before any of the steps below.
                                        if(jsonArray==null||jsonArray.length()==0) {
                                            // The footer is removed and its old index is notified:
                                            // with 10 stickers plus the footer, size 11 becomes 10
                                            // and position 10 is reported removed.
                                            if(loadMore && stickers!=null && stickers.size()>0){
                                                stickers.remove(stickers.size()-1);
                                                stickerAdapter.notifyItemRemoved(stickers.size());
                                            }
                                            noMorePages = true;
                                            return;
                                        }

                                        // Removing the footer first keeps the new stickers
                                        // contiguous after the last real one.
                                        if(loadMore){
                                            if(stickers!=null && stickers.size()>0){
                                                stickers.remove(stickers.size()-1);
                                                stickerAdapter.notifyItemRemoved(stickers.size());
                                            }
                                        }

                                        int currentSize = 0;
                                        if(stickers!=null)
                                            currentSize = stickers.size();

                                        // The count inserted is just the array length, e.g. 10
                                        // existing stickers and 6 received give insertStart 10 and
                                        // insertedCount 6.
                                        int nextLimit = currentSize + jsonArray.length();
                                        insertStart = currentSize;
                                        for(int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            // Each entry is saved to the database under the pack
                                            // id as well as added to the list.
                                            Global.database.saveSticker(jsonObject,Integer.valueOf(EditorState.stickerPackId));
                                            StickerItem item = new StickerItem();
                                            // A missing key throws JSONException and ends the
                                            // loop; entries handled before it stay saved and
                                            // listed, but the adapter is not notified of them.
                                            item.setStickerId(jsonObject.getInt("sticker_id"));
                                            item.setStickerImageName(jsonObject.getString("sticker_image_name"));
                                            item.setStickerImagePath(jsonObject.getString("sticker_image_path"));
                                            stickers.add(item);
                                        }

                                        // A later page is announced as a range insert. The first
                                        // page instead gets a new adapter, since the list went
                                        // from empty to full.
                                        if(loadMore){
                                            int insertedCount = nextLimit - insertStart;
                                            stickerAdapter.notifyItemRangeInserted(insertStart,insertedCount);
                                            loadingMore = false;
                                        }
                                        else
                                            setupStickerAdapter();

                                    }
                                    else if(success==0){
                                        // success 0 ends paging for this pack and shows the
                                        // server's "msg" as a toast.
                                        if(loadMore){
                                            if(stickers!=null && stickers.size()>0){
                                                stickers.remove(stickers.size()-1);
                                                stickerAdapter.notifyItemRemoved(stickers.size());
                                            }
                                            loadingMore = false;
                                        }
                                        noMorePages = true;

                                        stickerRecycler.setOnScrollListener(null);

                                        String message=resultObj.getString("msg");
                                        ToastHelper.showToast(activity,message);
                                    }
                                    else{
                                        // Any other success value only removes the footer.
                                        // noMorePages is unchanged, so reaching the end again
                                        // repeats the request.
                                        if(loadMore){
                                            if(stickers!=null && stickers.size()>0){
                                                stickers.remove(stickers.size()-1);
                                                stickerAdapter.notifyItemRemoved(stickers.size());
                                            }
                                            loadingMore = false;
                                        }
                                    }
                                }
                                else {
                                    hideProgressDialog();
                                    String message=resultObj.getString("msg");
                                    ToastHelper.showToast(activity,message);
                                }

                            } catch (JSONException e) {
                                hideProgressDialog();
                                e.printStackTrace();
                            }

                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On a network error or timeout, the footer is removed and loadingMore
                            // is cleared, so scrolling to the end again retries the same page.
                            hideProgressDialog();
                            if(loadMore){
                                if(stickers!=null && stickers.size()>0){
                                    stickers.remove(stickers.size()-1);
                                    stickerAdapter.notifyItemRemoved(stickers.size());
                                }
                                loadingMore = false;
                            }
                        }
                    }){
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String>  paramMap  = new HashMap<String, String>();
                    paramMap.put("tot_sticker", EditorState.totalStickers);
                    paramMap.put("sticker_package", EditorState.stickerPackage);
                    paramMap.put("app_package", getPackageName());
                    paramMap.put("stkr_ids",stickerIds.toString());
                    return paramMap;
                }
            };

            // The queue is created once per activity and stopped in onDestroy.
            if(networkChecker.isConnected()){
                if (requestQueue == null) {
                    requestQueue = Volley.newRequestQueue(context);
                }
                // 20000 ms timeout with 0 retries: one attempt, then the error listener runs.
                newRequest.setRetryPolicy(new DefaultRetryPolicy(
                        20000,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


                requestQueue.add(newRequest);


            }

        }
        catch (Exception e) {
            hideProgressDialog();
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Called from the ad failure listeners. It loads the fixed-size AdMob banner rather than the
     * adaptive one.
     */
    public void retryBannerAd(final LinearLayout linearLayout){
        try {
            if(networkChecker.isConnected()) {
                // With a limit of 3, the third counted failure makes adFailCount 3. The count is
                // reset to 0 and no further load is tried, so a later failure starts a new round.
                if(adFailCount>=Global.adConfig.getMaxBannerRetries()){
                    adFailCount = 0;
                }
                else{
                    // Value 1 selects AdMob and value 2 selects Facebook, each only when that
                    // network and its banners are enabled.
                    int currentAd = Global.getDataStore().bannerNetwork;

                    if (currentAd == 1 && Global.adConfig.isAdmobEnabled() && Global.adConfig.isAdmobBannerEnabled()) {
                        admobBannerId = getResources().getString(R.string.admob_banner)+adSuffix;
                        admobBannerId = AppUtils.resolveAdUnitId(admobBannerId);
                        if (admobBannerId != "") {
                            loadAdMobBanner(linearLayout);
                        }
                        // Switch to the other network for the next banner
                        if (Global.getDataStore().bannerNetwork == 1 && Global.adConfig.isFacebookEnabled() && Global.adConfig.isFacebookBannerEnabled())
                            Global.getDataStore().bannerNetwork = 2;
                    } else {
                        // Reached for any value other than 1, or for 1 with AdMob banners
                        // disabled. Only value 2 with Facebook enabled loads anything.
                        if (Global.getDataStore().bannerNetwork == 2 && Global.adConfig.isFacebookEnabled() && Global.adConfig.isFacebookBannerEnabled()) {
                            fbBannerId = getResources().getString(R.string.fb_banner) + adSuffix;
                            fbBannerId = AppUtils.resolveAdUnitId(fbBannerId);
                            if (fbBannerId != "") {
                                loadFacebookBanner(linearLayout);
                            }
                            // Flips back to AdMob for the next load when AdMob banners are
                            // enabled, so successive tries alternate between the two networks.
                            if (Global.getDataStore().bannerNetwork == 2 && Global.adConfig.isAdmobEnabled() && Global.adConfig.isAdmobBannerEnabled())
                                Global.getDataStore().bannerNetwork = 1;
                        }
                    }
                }
            }

        }
        catch (Exception e) {
            // Failures here are only printed, so the banner area stays as it was.
            e.printStackTrace();
        }
    }

    /**
     * Performs the same network choice and flip as retryBannerAd, without the failure limit and
     * with the adaptive AdMob size. The stored choice is shared, so the next screen or reload
     * starts on the other network.
     */
    public void loadBannerAd(final LinearLayout linearLayout){
        try {
            if(networkChecker.isConnected()) {

                // Global.adConfig is non-null here because loadStickerPacks calls this method only
                // in that case.
                if (Global.getDataStore().bannerNetwork == 1 && Global.adConfig.isAdmobEnabled() && Global.adConfig.isAdmobBannerEnabled()) {

                    admobBannerId = getResources().getString(R.string.admob_banner)+adSuffix;
                    admobBannerId = AppUtils.resolveAdUnitId(admobBannerId);
                    if (admobBannerId != "") {
                        loadAdMobAdaptiveBanner(linearLayout);
                    }
                    // Switch to the other network for the next banner
                    if (Global.getDataStore().bannerNetwork == 1 && Global.adConfig.isFacebookEnabled() && Global.adConfig.isFacebookBannerEnabled())
                        Global.getDataStore().bannerNetwork = 2;
                } else {
                    if (Global.getDataStore().bannerNetwork == 2 && Global.adConfig.isFacebookEnabled() && Global.adConfig.isFacebookBannerEnabled()) {
                        fbBannerId = getResources().getString(R.string.fb_banner) + adSuffix;
                        fbBannerId = AppUtils.resolveAdUnitId(fbBannerId);
                        if (fbBannerId != "") {
                            loadFacebookBanner(linearLayout);
                        }
                        if (Global.getDataStore().bannerNetwork == 2 && Global.adConfig.isAdmobEnabled() && Global.adConfig.isAdmobBannerEnabled())
                            Global.getDataStore().bannerNetwork = 1;
                    }
                }
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the container and destroys any earlier AdMob view so that only one banner is live in
     * it at a time.
     */
    public void loadAdMobBanner(final LinearLayout linearLayout) {
        linearLayout.removeAllViews();
        if (admobView != null) {
            admobView.destroy();
        }
        admobView = new AdView(this);
        // Fixed 320 by 50 size, unlike the adaptive size used by loadBannerAd.
        AdSize adSize = new AdSize(320, 50);
        admobView.setAdSize(adSize);
        admobView.setAdUnitId(admobBannerId);
        linearLayout.addView(admobView);
        AdRequest adRequest;
        // The extras bundle is attached only when Global.nonPersonalizedAds is set.
        if (Global.nonPersonalizedAds) {
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, Global.getAdRequestExtras())
                    .build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }
        admobView.loadAd(adRequest);
        admobView.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError errorCode) {
                // Every failure counts toward the retry limit before retryBannerAd decides whether
                // to load again.
                adFailCount++;
                retryBannerAd(linearLayout);
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {
            }
        });
    }

    public void loadAdMobAdaptiveBanner(final LinearLayout linearLayout) {
        linearLayout.removeAllViews();
        if (admobView != null) {
            admobView.destroy();
        }
        // Rebuilt on each call; the old view is destroyed just above so its resources are
        // released.
        admobView = new AdView(context);

        AdSize adSize = createAdSize();

        admobView.setAdSize(adSize);
        admobView.setAdUnitId(admobBannerId);
        linearLayout.addView(admobView);
        AdRequest adRequest;
        if (Global.nonPersonalizedAds) {
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, Global.getAdRequestExtras())
                    .build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }
        admobView.loadAd(adRequest);
        admobView.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // A no-fill error goes through retryBannerAd with its limit. Other errors are
                // counted first, then go the same way.
                if(adError.getCode() == AdRequest.ERROR_CODE_NO_FILL) {
                   retryBannerAd(linearLayout);
                }
                else {
                    adFailCount++;
                    retryBannerAd(linearLayout);
                }
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClicked() {
            }
        });
    }

    /**
     * Replaces any earlier Facebook view in the container, then loads a new one with the listener
     * attached through its load config.
     */
    public void loadFacebookBanner(final LinearLayout linearLayout){
        linearLayout.removeAllViews();
        if (facebookView != null) {
            facebookView.destroy();
        }

        // Global.isTablet selects the 90-high Facebook banner, otherwise the 50-high one.
        if (Global.isTablet) {
            facebookView = new com.facebook.ads.AdView(context, fbBannerId, com.facebook.ads.AdSize.BANNER_HEIGHT_90);
        }
        else{
            facebookView = new com.facebook.ads.AdView(context, fbBannerId, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        }
        // The view is added before loading so the banner shows in place once it arrives.
        linearLayout.addView(facebookView);

        com.facebook.ads.AdListener adListener = new com.facebook.ads.AdListener() {

            @Override
            public void onError(Ad ad, AdError error) {
                // Counts the failure and loads again through retryBannerAd. By then bannerNetwork
                // points to AdMob if AdMob banners are enabled.
                adFailCount++;
                retryBannerAd(linearLayout);
                // Ad error callback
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

        // Request an ad
        com.facebook.ads.AdView.AdViewLoadConfig loadAdConfig = facebookView.buildLoadAdConfig().withAdListener(adListener).build();
        facebookView.loadAd(loadAdConfig);
    }
}
