/*
 * Shows a two-column grid of frames for the current package and turns a tap into the next editing
 * step. Frames come from the local database when any are stored; otherwise they are fetched with a
 * Volley POST, saved to the database and shown. Scrolling to the last cell appends a null
 * placeholder and requests another page, sending the ids already listed. A tapped frame is written
 * to EditorState, then either PhotoBackgroundActivity opens (type 1) or a camera/gallery choice
 * leads to PhotoFramesActivity with the picture. A banner under the grid alternates between AdMob
 * and Facebook through the shared bannerNetwork value and the adFailCount counter.
 */
package com.fenveno.photoframe.homeinterior;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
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
import com.fenveno.photoframe.homeinterior.adapters.FrameGridAdapter;
import com.fenveno.photoframe.homeinterior.common.NetworkChecker;
import com.fenveno.photoframe.homeinterior.common.ToastHelper;
import app.db.AppUtils;
import app.db.FrameItem;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectFrameActivity extends Activity implements FrameGridAdapter.OnFrameGridClickListener {

    /**
     * Static, so the value from the latest onCreate is the one any reader sees; it is storageRoot
     * plus "/." plus the package id.
     */
    public static String frameDirPath;
    /**
     * Path handed to PhotoFramesActivity after a camera capture: accountPath plus the capture file
     * name, replaced with the app's DCIM files path on Android 10 and later.
     */
    public static String picturePath;
    Context context;
    Activity activity;
    RequestQueue requestQueue;
    ProgressDialog progressDialog;
    /**
     * Cell size given to the adapter, screen width divided by 1.8; a 1080 px width gives (int)
     * 600.0 = 600.
     */
    int itemSize;
    public Uri captureUri;
    public Uri galleryUri;
    /**
     * Read from preferences in onCreate; 1 picks the wallpapers root and makes a tap open
     * PhotoBackgroundActivity, and any other value asks for a photo source.
     */
    int frameType;
    String storageRoot;
    GridLayoutManager gridManager;
    String selectedPicPath;
    String frameListUrl;
    String fbBannerId;
    String admobBannerId;
    String adSuffix = "SelectFrameActivity";
    /**
     * Created in onCreate before any load or banner call, all of which dereference it.
     */
    NetworkChecker networkChecker = null;
    /**
     * The same list backs the adapter, so every add or remove here is paired with a notify call;
     * during a page load its last element is a null placeholder.
     */
    ArrayList<FrameItem> frames = null;
    public File captureFile = null;
    /**
     * Comma-separated ids of the frames already shown, sent as frame_ids; empty on the first
     * request, rebuilt before each further page, e.g. frames 4 and 9 give "4,9,".
     */
    StringBuilder frameIds = new StringBuilder();
    /**
     * Set when the server answers success 0 or an empty page, and never cleared in this activity,
     * so paging stops for good on this screen.
     */
    Boolean reachedEnd = false;
    /**
     * Blocks a second page request while one is pending; the response and error paths clear it.
     */
    boolean loadingMore = false;
    /**
     * Every capture reuses this one name, so a stale file is deleted before the camera writes a
     * new one.
     */
    String captureFileName = "temp.jpg";
    private RecyclerView recyclerView;
    private AdView admobView = null;
    private com.facebook.ads.AdView facebookView = null;
    /**
     * Shared by all banner listeners; loadBannerWithFallback resets it to 0 once it reaches the
     * configured retry limit, which ends a chain of failed loads.
     */
    int adFailCount = 0;
    /**
     * Built in showFrames; the page-load notify calls use it, so they rely on the grid having been
     * shown once.
     */
    private RecyclerView.Adapter frameAdapter;

    /**
     * The camera button either opens the camera or asks for the permission, whose grant opens the
     * camera from onRequestPermissionsResult; the gallery button starts a picker whose result
     * comes back with request code 2.
     */
    private void showPhotoSourceDialog() {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        final View dialogView = LayoutInflater.from(context).inflate(R.layout.choose_photo, null);
        alertDialog.setView(dialogView);
        // The dialog is created before the listeners are attached so both click handlers can close
        // it.
        final AlertDialog dialog = alertDialog.create();
        dialogView.findViewById(R.id.btn_camera)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                if (hasCameraPermission()) {
                                    openCamera();
                                } else {
                                    requestCameraPermission();
                                }
                            }
                        });
        dialogView.findViewById(R.id.btn_gallery)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent photoPickerIntent =
                                        new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                // Read access is granted so the returned content URI can be opened
                                // here and by the next screen.
                                photoPickerIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                try {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                    startActivityForResult(photoPickerIntent, 2);
                                } catch (ActivityNotFoundException e2) {
                                    e2.printStackTrace();
                                }
                            }
                        });
        dialog.show();
    }

    /**
     * While the activity is finishing, dismissal is left to onDestroy, so late network callbacks
     * don't touch the window.
     */
    private void dismissProgress() {
        if (!isFinishing()) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Used for the first load only; page loads call requestFrames directly with no dialog. When
     * offline it shows a toast and sends nothing, leaving the list empty.
     */
    private void fetchFrames(Boolean isLoadMore) {
        try {
            final File folder = new File(frameDirPath);
            // The frame folder is created again here in case it was removed after onCreate made
            // it.
            if (!folder.isDirectory()) {
                folder.mkdirs();
            }
            if (networkChecker.isConnected()) {
                // A new dialog is made on each call; the field keeps the latest one, which is the
                // one dismissProgress closes.
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(getResources().getString(R.string.wait_msg));
                progressDialog.setIndeterminate(true);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // Not cancelable, so the user waits until a response, an error or a parse failure
                // closes it.
                progressDialog.setCancelable(false);
                progressDialog.show();
                requestFrames(isLoadMore);
            } else {
                ToastHelper.showToast(activity, getResources().getString(R.string.no_internet));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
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

    /**
     * Converts the window width from pixels to dp for the adaptive size, e.g. 1080 px at density
     * 2.625 gives (int) 411.43 = 411 dp.
     */
    private AdSize getAdaptiveBannerSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    /**
     * A fresh adapter wraps the existing list on each call. The banner row appears only when an ad
     * config is loaded and at least one frame exists; otherwise it is hidden.
     */
    private void showFrames() {
        if (frames != null) {
            frameAdapter = new FrameGridAdapter(this.frames, context, this.itemSize, this.frameType, this);
            recyclerView.setAdapter(frameAdapter);
            final LinearLayout adRootLayout = findViewById(R.id.llAds);
            if ((Global.adConfig != null && (frames != null && frames.size() > 0))) {
                findViewById(R.id.llShowBanner).setVisibility(View.VISIBLE);
                loadBanner(adRootLayout);
            } else {
                findViewById(R.id.llShowBanner).setVisibility(View.GONE);
            }

        } else {
            findViewById(R.id.llShowBanner).setVisibility(View.GONE);
        }
    }

    /**
     * Called from onCreate and again from the no-internet screen's refresh button, so it rebuilds
     * the whole layout and grid each time.
     */
    private void initViews() {
        try {
            setContentView(R.layout.activity_select_frames);
            // Screen size is set up first because the cell size below is derived from
            // EditorState.screenWidth.
            AppUtils.initScreenSize();
            this.itemSize = (int) (EditorState.screenWidth / 1.8);
            recyclerView = findViewById(R.id.recycler_view_frames);
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            gridManager = new GridLayoutManager(context, 2);
            recyclerView.setLayoutManager(gridManager);
            final TextView txtTitle = findViewById(R.id.txtTitle);
            final TextView txtSubTitle = findViewById(R.id.txtSubtitle);
            txtTitle.setText(EditorState.packageTitle);
            txtSubTitle.setText(getResources().getString(R.string.title_frame_subtitle));
            findViewById(R.id.llBack).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SelectFrameActivity.this.onBackPressed();
                        }
                    });
            // An empty resolved URL makes requestFrames stop with a toast instead of sending a
            // request.
            frameListUrl = AppUtils.resolveUrl(getResources().getString(R.string.lsr_frm));
            // A null result means nothing is stored for this type and package, so an empty list is
            // made and the server is asked; stored frames are shown with no network call.
            frames = Global.database.getFrames(frameType, EditorState.packageId);
            if (frames == null) {
                frames = new ArrayList<>();
                fetchFrames(false);
            } else {
                showFrames();
            }
            setScrollListener();
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
    }

    /**
     * Page loads start only from scrolling, after the first load has filled the grid.
     */
    private void setScrollListener() {
        recyclerView.addOnScrollListener(
                new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView rv, int newState) {
                        super.onScrollStateChanged(rv, newState);
                    }

                    @Override
                    public void onScrolled(RecyclerView rv, int dx, int dy) {
                        super.onScrolled(rv, dx, dy);
                        // After the last page, the flag is kept false on every scroll; this also
                        // clears it when an empty page left it set.
                        if (reachedEnd) {
                            loadingMore = false;
                        } else if (!loadingMore) {
                            if (gridManager != null && frames != null) {
                                final int pos = gridManager.findLastVisibleItemPosition();
                                // Index of the last list element, placeholder included; e.g. with
                                // 10 frames, seeing position 9 starts a page load.
                                final int itemCount = frames.size() - 1;
                                if (pos == itemCount) {
                                    loadMoreFrames();
                                    loadingMore = true;
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Adds a null placeholder as the last element; onFrameGridClick skips null entries, and each
     * response handler removes this one before adding new frames.
     */
    private void loadMoreFrames() {
        frames.add(null);
        // The insert notification is posted because this runs inside a scroll callback, where
        // RecyclerView rejects adapter changes.
        recyclerView.post(
                new Runnable() {
                    @Override
                    public void run() {
                        if (frames != null) {
                            frameAdapter.notifyItemInserted(frames.size() - 1);
                        }
                    }
                });
        frameIds = new StringBuilder();
        // The placeholder is skipped so only real frame ids reach the server.
        for (FrameItem item : frames) {
            if (item != null) {
                frameIds.append(item.getFrameId() + ",");
            }
        }
        requestFrames(true);
    }

    private void openCamera() {
        // Set for the pre-Android 10 path; onActivityResult replaces it on Android 10 and later
        // with the DCIM files path used below.
        picturePath = Global.accountPath + "/" + captureFileName;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                // On Android 10 and later the photo goes in the app's own external DCIM folder,
                // which needs no storage permission.
                File storageDir = getExternalFilesDir(Environment.DIRECTORY_DCIM);
                captureFile = new File(storageDir, captureFileName);
                if (captureFile.exists()) {
                    captureFile.delete();
                }
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
                ex.printStackTrace();
            }
        } else {
            captureFile = new File(new File(Global.accountPath), captureFileName);
            if (captureFile.exists()) {
                captureFile.delete();
            } else {
                // The parent folder is created only when no old file exists, since an existing
                // file shows that the folder is already there.
                captureFile.getParentFile().mkdirs();
            }
        }
        // The authority is the package name plus EditorState.providerSuffix and must match a
        // FileProvider declared for the app.
        captureUri =
                FileProvider.getUriForFile(
                        context, getPackageName() + EditorState.providerSuffix, captureFile);
        Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        if (captureUri != null) {
            // "output" is the capture-target extra, so the camera writes the full image to the
            // file behind this URI; the flags let the camera app write and read it.
            cameraIntent.putExtra("output", captureUri);
            cameraIntent.addFlags(android.content.Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            cameraIntent.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // Request code 1 routes the result to the camera branch of onActivityResult.
        startActivityForResult(cameraIntent, 1);
    }

    /**
     * This request code 2 belongs to the permission callback and is separate from the gallery's
     * activity request code 2.
     */
    private void requestCameraPermission() {
        ActivityCompat.requestPermissions(
                this,
                new String[]{"android.permission.CAMERA"},
                2);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a grant for code 2 opens the camera; a denial does nothing, and the case falls
        // through to a break.
        switch (requestCode) {
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                }
            }
            default:
                break;
        }
    }

    public boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(
                getApplicationContext(),
                "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Replaces the whole layout; refresh rebuilds the frame screen only once the network is back,
     * otherwise the tap is ignored.
     */
    private void showNoInternet() {
        setContentView(R.layout.activity_no_internet);
        final View btnRefresh = findViewById(R.id.btnRefresh);
        btnRefresh.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (networkChecker.isConnected()) {
                            initViews();
                        }
                    }
                });
        final View llBack = findViewById(R.id.llBack);
        llBack.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
    }

    /**
     * The position indexes the shared list directly, so a tap on the null placeholder row does
     * nothing.
     */
    @Override
    public void onFrameGridClick(int position) {
        FrameItem item = frames.get(position);
        if (item != null) {
            // The chosen frame's id, name and path are stored in EditorState for the next screen
            // to read.
            EditorState.frameId = String.valueOf(item.getFrameId());
            EditorState.frameName = item.getFrameName();
            EditorState.encodedFramePath = item.getFramePath();
            if (frameType == 1) {
                Intent intent = new Intent(context, PhotoBackgroundActivity.class);
                startActivity(intent);
            } else {
                showPhotoSourceDialog();
            }
        }
    }

    /**
     * Fixed 320x50 banner used only on the fallback path. The previous view is destroyed and the
     * slot cleared, so each retry leaves a single banner view.
     */
    public void loadAdmobBanner(LinearLayout llAdSlot) {
        llAdSlot.removeAllViews();
        if (admobView != null) {
            admobView.destroy();
        }
        admobView = new AdView(this);
        AdSize adSize = new AdSize(320, 50);
        admobView.setAdSize(adSize);
        admobView.setAdUnitId(admobBannerId);
        llAdSlot.addView(admobView);

        final AdRequest adRequest;
        // With the non-personalized flag set, the extras bundle from Global is attached for the
        // AdMob adapter.
        if (Global.nonPersonalizedAds) {
            Bundle extras = Global.getAdRequestExtras();
            adRequest =
                    new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }
        admobView.loadAd(adRequest);
        admobView.setAdListener(
                new AdListener() {
                    @Override
                    public void onAdClosed() {
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Every failure here counts, so repeated failures reach the retry limit
                        // and stop the chain.
                        adFailCount++;
                        loadBannerWithFallback(llAdSlot);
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

                    @Override
                    public void onAdClicked() {
                    }
                });
    }

    /**
     * Default banner path, sized to the screen width. A no-fill error drops to the fixed-size
     * rotation, which is bounded by adFailCount. Any other error is counted first, then goes the
     * same way.
     */
    public void loadAdmobAdaptiveBanner(LinearLayout llAdSlot) {
        llAdSlot.removeAllViews();
        if (admobView != null) {
            admobView.destroy();
        }
        admobView = new AdView(context);
        // The size comes from the current screen width in dp, unlike the fixed 320x50 used on the
        // fallback path.
        AdSize adSize = getAdaptiveBannerSize();
        admobView.setAdSize(adSize);
        admobView.setAdUnitId(admobBannerId);
        llAdSlot.addView(admobView);

        final AdRequest adRequest;
        if (Global.nonPersonalizedAds) {
            Bundle extras = Global.getAdRequestExtras();
            adRequest =
                    new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }
        admobView.loadAd(adRequest);
        admobView.setAdListener(
                new AdListener() {
                    @Override
                    public void onAdClosed() {
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // A no-fill error is not counted. loadBanner has already switched
                        // bannerNetwork to 2 when Facebook banners are enabled, so the fallback
                        // then loads a Facebook banner instead of AdMob again.
                        if (loadAdError.getCode() == AdRequest.ERROR_CODE_NO_FILL) {
                            loadBannerWithFallback(llAdSlot);
                        } else {
                            adFailCount++;
                            loadBannerWithFallback(llAdSlot);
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

                    @Override
                    public void onAdClicked() {
                    }
                });
    }

    /**
     * Height 90 is used when Global.isTablet is set, otherwise 50. Errors are counted, then loading
     * goes through loadBannerWithFallback, which may switch networks.
     */
    public void loadFacebookBanner(final LinearLayout llAdSlot) {
        llAdSlot.removeAllViews();
        if (facebookView != null) {
            facebookView.destroy();
        }
        if (Global.isTablet) {
            // The previous Facebook view is destroyed above before a new one is made for this id.
            facebookView = new com.facebook.ads.AdView(context, fbBannerId, com.facebook.ads.AdSize.BANNER_HEIGHT_90);
        } else {
            facebookView = new com.facebook.ads.AdView(context, fbBannerId, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        }
        // The view is placed in the slot before loading so it appears when the ad arrives.
        llAdSlot.addView(facebookView);
        com.facebook.ads.AdListener listener =
                new com.facebook.ads.AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        adFailCount++;
                        loadBannerWithFallback(llAdSlot);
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
        // The listener is attached through the load config, so the retry on error is wired for
        // this request.
        com.facebook.ads.AdView.AdViewLoadConfig loadAdConfig =
                facebookView
                        .buildLoadAdConfig()
                        .withAdListener(listener)
                        .build();
        facebookView.loadAd(loadAdConfig);
    }

    /**
     * For the camera, Android 10 and later rebuild the path from the same DCIM directory that
     * openCamera used, replacing the accountPath value set there. The index extra is 0 for camera
     * and 1 for gallery.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        int sdkVersion = Build.VERSION.SDK_INT;
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // Any camera result other than RESULT_OK, including a cancel, shows the failure toast.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if (sdkVersion >= Build.VERSION_CODES.Q) {
                    picturePath = getExternalFilesDir(Environment.DIRECTORY_DCIM) + "/" + captureFileName;

                }
                Intent intent = new Intent(this, PhotoFramesActivity.class);
                intent.putExtra("pic", picturePath);
                intent.putExtra("index", 0);
                // Lets the next screen read a content URI behind the path if it uses one.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            } else {
                ToastHelper.showToast(activity, getResources().getString(R.string.msg_failed_operation));
            }
        }
        // A cancelled or failed gallery pick is ignored without a message.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            try {
                if (sdkVersion >= Build.VERSION_CODES.Q) {
                    // On Android 10 and later the content URI string is passed as "pic" instead of
                    // a file path.
                    galleryUri = imageReturnedIntent.getData();
                    selectedPicPath =
                            galleryUri.toString();

                } else {
                    galleryUri = imageReturnedIntent.getData();
                    // Before Android 10 the file path is read from the "_data" column of the
                    // returned content URI.
                    String[] filePathColumn = {"_data"};
                    Cursor cursor =
                            this.getContentResolver()
                                    .query(galleryUri, filePathColumn, null, null, null);
                    cursor.moveToFirst();
                    selectedPicPath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                    cursor.close();
                }
                Intent intent = new Intent(this, PhotoFramesActivity.class);
                intent.putExtra("pic", selectedPicPath);
                intent.putExtra("index", 1);
                startActivity(intent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * frameType comes from preferences with default 0, and type 1 stores files under the wallpapers
     * path. Both directories are created before any view exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        activity = this;
        networkChecker = new NetworkChecker(this);
        // frameType is stored once per creation, so the folder and request type follow the
        // preference as it was when the screen opened.
        frameType = AppUtils.getInt(AppUtils.frameTypeKey, 0, this);
        if (frameType == 1) {
            storageRoot = Global.wallpapersPath;
        } else {
            storageRoot = Global.framesPath;
        }
        // A hidden folder per package under the chosen root, e.g. root "/x/frames" and package id
        // 12 give "/x/frames/.12".
        frameDirPath = storageRoot + "/." + EditorState.packageId;
        final File folder = new File(frameDirPath);
        if (!folder.isDirectory()) {
            folder.mkdirs();
        }
        final File dir = new File(Global.accountPath);
        if (!dir.exists()) {
            // mkdir makes only the last level, so it relies on the parent of accountPath already
            // existing.
            dir.mkdir();
        }

        // Offline, the no-internet layout is shown instead and the frame screen is built later
        // from its refresh button.
        if (networkChecker.isConnected()) {
            initViews();
        } else {
            showNoInternet();
        }
    }

    /**
     * Posts form parameters to frameListUrl. With an empty URL it closes the dialog and shows a toast. Response
     * handling: success 1 with a non-empty "frames" array appends the frames, success 0 or an empty
     * array marks the end, any other status or a failed request only drops the placeholder, and a
     * missing "success" key shows "msg".
     */
    public void requestFrames(Boolean isLoadMore) {
        try {
            if (AppUtils.isEmpty(frameListUrl)) {
                dismissProgress();
                ToastHelper.showToast(activity, getResources().getString(R.string.no_url));
                return;
            }
            Request<String> request =
                    new StringRequest(
                            Request.Method.POST,
                            frameListUrl,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String string) {
                                    try {
                                        JSONObject jsonObj = new JSONObject(string);
                                        if (jsonObj.has("success")) {
                                            int status = jsonObj.getInt("success");
                                            // The dialog is closed for every status before the
                                            // list is updated.
                                            dismissProgress();
                                            if (status == 1) {
                                                JSONArray jsonArray = jsonObj.getJSONArray("frames");
                                                if (jsonArray != null && jsonArray.length() != 0) {
                                                    if (isLoadMore) {
                                                        if (frames != null && frames.size() > 0) {
                                                            // Removing the placeholder first means
                                                            // notifyItemRemoved(frames.size()) names its old
                                                            // index, e.g. 11 elements drop to 10 and index 10 is
                                                            // reported.
                                                            frames.remove(frames.size() - 1);
                                                            frameAdapter.notifyItemRemoved(frames.size());
                                                        }
                                                    }
                                                    // New frames go right after the existing ones, e.g.
                                                    // 10 frames plus 6 received gives
                                                    // notifyItemRangeInserted(10, 6).
                                                    int insertPosition = (frames != null) ? frames.size() : 0;
                                                    int insertCount = 0;
                                                    for (int i = 0; i < jsonArray.length(); i++) {
                                                        JSONObject json = jsonArray.getJSONObject(i);
                                                        // Each frame is saved under this type and package
                                                        // id, so the next visit shows it from the database
                                                        // without a request.
                                                        Global.database.saveFrame(json, frameType, EditorState.packageId);
                                                        FrameItem item = new FrameItem();
                                                        // A missing key throws JSONException and the loop
                                                        // stops; frames added and saved before it remain.
                                                        item.setFrameId(json.getInt("frame_id"));
                                                        item.setFrameName(json.getString("frame_name"));
                                                        item.setFramePath(json.getString("frame_path"));
                                                        frames.add(item);
                                                        insertCount++;
                                                    }
                                                    if (isLoadMore) {
                                                        frameAdapter.notifyItemRangeInserted(insertPosition, insertCount);
                                                        loadingMore = false;
                                                    } else {
                                                        // On the first load, showFrames builds the adapter
                                                        // over the filled list and sets up the banner.
                                                        showFrames();
                                                    }
                                                } else {
                                                    // loadingMore is left set here; because reachedEnd
                                                    // is now set, the next scroll clears it.
                                                    if (isLoadMore) {
                                                        frames.remove(frames.size() - 1);
                                                        frameAdapter.notifyItemRemoved(frames.size());
                                                    }
                                                    reachedEnd = true;
                                                }
                                            } else if (status == 0) {
                                                if (isLoadMore) {
                                                    if (frames != null) {
                                                        frames.remove(frames.size() - 1);
                                                        frameAdapter.notifyItemRemoved(frames.size());
                                                    }
                                                    loadingMore = false;
                                                }
                                                reachedEnd = true;
                                                recyclerView.setOnScrollListener(null);
                                                // A status 0 answer must carry "msg", or a
                                                // JSONException is thrown and caught below.
                                                String msgText = jsonObj.getString("msg");
                                                ToastHelper.showToast(activity, msgText);
                                            } else {
                                                // Another status drops only the placeholder and
                                                // leaves reachedEnd unset, so a later scroll to the
                                                // bottom tries again.
                                                if (isLoadMore) {
                                                    frames.remove(frames.size() - 1);
                                                    frameAdapter.notifyItemRemoved(frames.size());
                                                    loadingMore = false;
                                                }
                                            }

                                        } else {
                                            dismissProgress();
                                            String msgText = jsonObj.getString("msg");
                                            ToastHelper.showToast(activity, msgText);
                                        }
                                    } catch (JSONException e) {
                                        dismissProgress();
                                        e.printStackTrace();
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    dismissProgress();
                                    if (isLoadMore) {
                                        frames.remove(frames.size() - 1);
                                        frameAdapter.notifyItemRemoved(frames.size());
                                        loadingMore = false;
                                    }
                                }
                            }) {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("pub_name", getResources().getString(R.string.account_name));
                            params.put("package_name", EditorState.packageName);
                            params.put("frame_type", String.valueOf(frameType));
                            params.put("total_frame", EditorState.totalFrames);
                            params.put("frame_ids", frameIds.toString());
                            return params;
                        }
                    };
            if (networkChecker.isConnected()) {
                if (requestQueue == null) {
                    // One queue is made on first use and reused for all pages; onDestroy stops it.
                    requestQueue = Volley.newRequestQueue(this);
                }
                // A 20000 ms timeout with 0 retries gives a slow server a single 20-second try
                // before the error listener runs.
                request.setRetryPolicy(
                        new DefaultRetryPolicy(
                                20000
                                , 0
                                , DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                        ));
                requestQueue.add(request);
            }

        } catch (Exception ex) {
            dismissProgress();
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Reached from banner load failures. Each call resolves the id again, loads on the current
     * network and flips to the other network when that one is enabled.
     */
    public void loadBannerWithFallback(LinearLayout llAdSlot) {
        try {
            if (networkChecker.isConnected()) {
                // Ends the retry chain, e.g. with a limit of 3 the third counted failure calls
                // this with adFailCount 3, which is reset to 0 and nothing loads.
                if (adFailCount >= Global.adConfig.getMaxBannerRetries()) {
                    adFailCount = 0;
                } else {
                    // Banners alternate between AdMob (1) and Facebook (2)
                    if (Global.getDataStore().bannerNetwork == 1 && (Global.adConfig.isAdmobEnabled() && Global.adConfig.isAdmobBannerEnabled())) {
                        // adSuffix is appended to the resource string before the lookup, so changing
                        // its value changes the input that produces the banner id.
                        admobBannerId = AppUtils.resolveAdUnitId(getResources().getString(R.string.admob_banner) + adSuffix);
                        if (admobBannerId != "") {
                            loadAdmobBanner(llAdSlot);
                        }
                        // The switch to Facebook happens only when Facebook banners are enabled;
                        // otherwise the value stays 1 and the next attempt is AdMob again.
                        Global.getDataStore().bannerNetwork =
                                Global.getDataStore().bannerNetwork == 1
                                        && (Global.adConfig.isFacebookEnabled() && Global.adConfig.isFacebookBannerEnabled())
                                ? 2
                                : Global.getDataStore().bannerNetwork;
                    } else if (Global.getDataStore().bannerNetwork == 2 && (Global.adConfig.isFacebookEnabled() && Global.adConfig.isFacebookBannerEnabled())) {
                        // As with AdMob, adSuffix is part of the lookup key, so it must stay
                        // unchanged.
                        fbBannerId = AppUtils.resolveAdUnitId(getResources().getString(R.string.fb_banner) + adSuffix);
                        if (fbBannerId != "") {
                            loadFacebookBanner(llAdSlot);
                        }
                        // The switch back to AdMob happens only when AdMob banners are enabled;
                        // otherwise the next attempt stays on Facebook.
                        Global.getDataStore().bannerNetwork =
                                Global.getDataStore().bannerNetwork == 2
                                        && (Global.adConfig.isAdmobEnabled() && Global.adConfig.isAdmobBannerEnabled())
                                ? 1
                                : Global.getDataStore().bannerNetwork;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Entry point from showFrames. It loads the adaptive AdMob banner or the Facebook banner for
     * the current bannerNetwork and flips it, so the next call starts on the other network.
     */
    public void loadBanner(LinearLayout llAdSlot) {
        try {
            if (networkChecker.isConnected()) {
                // Banners alternate between AdMob (1) and Facebook (2)
                if (Global.getDataStore().bannerNetwork == 1 && (Global.adConfig.isAdmobEnabled() && Global.adConfig.isAdmobBannerEnabled())) {
                    // The lookup key ends with adSuffix, so changing that field's value changes
                    // the resulting AdMob id.
                    admobBannerId = AppUtils.resolveAdUnitId(getResources().getString(R.string.admob_banner) + adSuffix);
                    if (admobBannerId != "") {
                        loadAdmobAdaptiveBanner(llAdSlot);
                    }
                    // Kept at 1 when Facebook banners are disabled, so AdMob is used again next
                    // time.
                    Global.getDataStore().bannerNetwork =
                            Global.getDataStore().bannerNetwork == 1
                                    && (Global.adConfig.isFacebookEnabled() && Global.adConfig.isFacebookBannerEnabled())
                            ? 2
                            : Global.getDataStore().bannerNetwork;
                } else if (Global.getDataStore().bannerNetwork == 2 && (Global.adConfig.isFacebookEnabled() && Global.adConfig.isFacebookBannerEnabled())) {
                    // The lookup key ends with adSuffix, so changing that field's value changes
                    // the resulting Facebook id.
                    fbBannerId = AppUtils.resolveAdUnitId(getResources().getString(R.string.fb_banner) + adSuffix);
                    if (fbBannerId != "") {
                        loadFacebookBanner(llAdSlot);
                    }
                    // Kept at 2 when AdMob banners are disabled, so Facebook is used again next
                    // time.
                    Global.getDataStore().bannerNetwork =
                            Global.getDataStore().bannerNetwork == 2
                                    && (Global.adConfig.isAdmobEnabled() && Global.adConfig.isAdmobBannerEnabled())
                            ? 1
                            : Global.getDataStore().bannerNetwork;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
