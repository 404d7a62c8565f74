/*
 * Runs an editor screen that shows a picked photo under a chosen frame image, lets the user add
 * image and text stickers and pick a color filter, then captures the composed layout as a JPEG and
 * opens a share screen. onCreate builds the editor through setupEditor when the network is up;
 * otherwise a retry screen calls setupEditor later. The frame choice, font index, text color and
 * gradient are read from and written to EditorState, and frame images are cached as files under
 * workDir. Saving hands the share screen to startIntentAfterAd, which stores it in the pending
 * fields that continueAfterAd consumes once an interstitial closes, fails or is skipped. Banner
 * and interstitial loaders switch the network numbers in Global.getDataStore() after use, so
 * successive loads can move between AdMob and Facebook.
 */
package com.fenveno.photoframe.homeinterior;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.fenveno.photoframe.homeinterior.adapters.FontAdapter;
import com.fenveno.photoframe.homeinterior.adapters.FrameAdapter;
import com.fenveno.photoframe.homeinterior.common.NetworkChecker;
import com.fenveno.photoframe.homeinterior.common.ToastHelper;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.DeleteIconEvent;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.FlipHorizontallyEvent;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;
import com.xiaopo.flying.sticker.ZoomIconEvent;

import app.db.AppUtils;
import app.db.FrameItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Activity for framing one photo. It is also the click target of the frame and font adapters and
 * an item-selected listener that changes the font of the current text sticker.
 */
public class PhotoFramesActivity extends Activity implements AdapterView.OnItemSelectedListener, FrameAdapter.OnFrameClickListener, FontAdapter.OnFontClickListener {
    AppUtils imageHelper=null;
    ImageView frameImage;
    /**
     * originalBitmap is the decoded photo that filters and flips start from. editedBitmap is the
     * last filtered result. thumbnailBitmap is the small image that the filter previews are built
     * from.
     */
    Bitmap editedBitmap,thumbnailBitmap,originalBitmap;
    /**
     * Created on first use by getFontHandler and quit in onDestroy; every font request made here
     * runs through it.
     */
    private Handler fontHandler = null;
    /**
     * workDir is set in onCreate and holds cached frame files. picPath comes from the "pic" extra.
     * textContent and fontName are filled from the AddTextActivity result and read by
     * addTextSticker.
     */
    String workDir, picPath, textContent,fontName;
    Context context;
    String fbBannerId, fbInterstitialId;
    String adMobBannerId, adMobInterstitialId;
    private AdView adMobBanner =null;
    private InterstitialAd adMobInterstitial=null;
    private com.facebook.ads.AdView fbBanner=null;
    private com.facebook.ads.InterstitialAd fbInterstitial=null;
    LinearLayout bottomBar, textOptions, fontStyleOptions;
    FrameLayout previewContainer;
    /**
     * Appended to the ad string resources before AppUtils.resolveAdUnitId turns them into unit ids
     * for this screen.
     */
    String adSuffix="PhotoFramesActivity";
    Activity activity;
    private TextSticker textSticker;
    NetworkChecker internetChecker;
    /**
     * While false, a back press opens ConfirmLeaveBeforeSave instead of leaving. Editing actions
     * set it to false, and only the save paths set it to true.
     */
    private boolean canLeave=false;
    /**
     * Static, so one value is held for the class rather than per instance. It is set from the
     * current sticker right before a color, font or typeface change is applied.
     */
    private static TextSticker selectedTextSticker;
    /**
     * pendingIntent, pendingRequestCode and pendingFinish together describe the navigation queued
     * by startIntentAfterAd. continueAfterAd starts it and clears them, and a request code above 0
     * makes it use startActivityForResult.
     */
    Intent pendingIntent = null;
    int pendingRequestCode = 0;
    Boolean pendingFinish = false;
    private FirebaseAnalytics analytics;
    /**
     * Starts true and is set to false by loadInterstitialAd when the resolved ad unit id is empty,
     * which makes startIntentAfterAd skip the loading dialog.
     */
    Boolean interstitialReady =true;
    /**
     * Set by saveBitmap to the written file and reset to null whenever a filter or frame is picked
     * after that.
     */
    File savedFile;
    /**
     * Counts failed banner loads; loadNextBanner stops retrying and resets it to 0 once it reaches
     * Global.adConfig.getMaxBannerRetries().
     */
    int bannerRetryCount=0;
    private StickerView stickerView;
    public Typeface typeface;
    String[] fontFamilies;
    Gallery filterGallery;
    /**
     * Frames of the current package from Global.database; onFrameClick indexes it by adapter
     * position, so it must keep the order the frame adapter was built with.
     */
    ArrayList<FrameItem> frameItems;
    ViewGroup galleryLayout;
    private RecyclerView frameRecycler, fontRecycler;
    private RecyclerView.Adapter frameAdapter,fontAdapter;
    /**
     * The BitmapPreviewView inside previewContainer. After BitmapPreviewView.setBitmap it is
     * removed and added again so the container draws the new bitmap.
     */
    View previewView;

    /**
     * Shows a non-cancelable "loading ads" dialog for a fixed one-second wait on a background
     * thread, then dismisses it and calls showInterstitial. startIntentAfterAd starts it only when
     * an interstitial network is enabled and interstitialReady is true.
     */
    private class AdLoadingTask extends AsyncTask<Void, Void, Void> {
        /**
         * Built when the task object is created, from the activity's context field, so onCreate
         * must have set context before any task is made.
         */
        ProgressDialog progressDialog = new ProgressDialog(context);

        protected void onPreExecute() {
            super.onPreExecute();
            try {
                if (progressDialog != null) {
                    progressDialog.setMessage(getResources().getString(R.string.msg_ads));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        protected Void doInBackground(Void... params) {
            try {
                // No work happens here; the sleep only keeps the dialog up for 1000 ms before
                // onPostExecute runs on the main thread.
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // showInterstitial either shows a loaded ad, whose close or error listener later
                // resumes the queued navigation, or calls continueAfterAd at once.
                showInterstitial();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gallery adapter of filter previews. All previews are computed at construction from one
     * source bitmap, and a gallery position equals the filter index, so the click handler in
     * setupEditor can pass the position straight to applyFilter on the full-size photo.
     */
    public class FilterPreviewAdapter extends BaseAdapter {
        private Context context;
        int boxBackground;
        Bitmap sourceBitmap = null;
        ArrayList<Bitmap> previews;

        public FilterPreviewAdapter(Context ctx, Bitmap srcImage) {
            this.context = ctx;
            this.sourceBitmap = srcImage;
            this.boxBackground = R.drawable.box;
            buildPreviews(srcImage);
        }

        public void buildPreviews(Bitmap bitmap) {
            this.previews = new ArrayList();
            // The bound 58 makes 59 previews, indexes 0 through 58. Index 0 falls outside
            // applyFilter's switch, so the first preview is the unfiltered source bitmap itself; a
            // new filter case needs this bound raised to show up.
            for (int i = 0; i <= 58; i++) {
                Bitmap newBmp = applyFilter(bitmap, i);
                this.previews.add(newBmp);
            }
        }

        public int getCount() {
            return this.previews.size();
        }

        /**
         * Returns the position as an Integer, not the preview bitmap.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A new ImageView is made on every call and convertView is not reused.
            ImageView imageView = new ImageView(this.context);
            imageView.setImageBitmap(this.previews.get(position));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setBackgroundResource(this.boxBackground);
            // Cells are a fixed 180 by 150 pixels regardless of screen density, with the preview
            // stretched to fill them by FIT_XY.
            imageView.setLayoutParams(new Gallery.LayoutParams(180, 150));
            imageView.setPadding(5, 5, 5, 5);
            return imageView;
        }
    }

    /**
     * Inflates the editor layout, sizes the preview area, wires every button, decodes the photo
     * and builds the filter gallery. Called from onCreate and from the retry button in
     * showNoInternet. One outer try covers the whole body, so an exception on any step skips the
     * wiring after it and is reported to Crashlytics.
     */
    private void setupEditor() {
        try {
            setContentView(R.layout.activity_edit_photo);
            AppUtils.initScreenSize();
            RelativeLayout layout = findViewById(R.id.galleryImageLayout);
            ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
            // The preview area is 1.6 times wider than tall; a 1080-pixel screen width gives a
            // height of 1080 / 1.6 = 675 pixels.
            layoutParams.height = (int) (EditorState.screenWidth / 1.6);
            layout.getLayoutParams().width = EditorState.screenWidth;
            layout.requestLayout();

            frameItems = Global.database.getFrames(0, EditorState.packageId);
            LinearLayout adLayout = findViewById(R.id.llAds);

            // With no Global.adConfig the banner row is hidden and no ad is loaded; saveImage
            // checks the same null before routing through startIntentAfterAd.
            if (Global.adConfig != null) {
                loadBannerAd(adLayout);
                loadInterstitialAd();
            } else {
                findViewById(R.id.llShowBanner).setVisibility(View.GONE);
            }

            stickerView = findViewById(R.id.sticker_view_new);
            BitmapStickerIcon close = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_close_white_18dp), 0);
            close.setIconEvent(new DeleteIconEvent());
            BitmapStickerIcon zoom = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_scale_white_18dp), 3);
            zoom.setIconEvent(new ZoomIconEvent());
            BitmapStickerIcon flip = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_flip_white_18dp), 1);
            flip.setIconEvent(new FlipHorizontallyEvent());

            stickerView.setIcons(Arrays.asList(close, zoom, flip));
            stickerView.setBackgroundColor(Color.TRANSPARENT);
            stickerView.setLocked(false);
            stickerView.setConstrained(true);

            // Touching the sticker area unlocks the stickers again after hideEditorViews locked
            // them for a save. Returning false leaves the touch to the StickerView's own handling.
            stickerView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    stickerView.setLocked(false);
                    return false;
                }
            });

            findViewById(R.id.emoji_smily).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        canLeave = false;
                        Intent newIntent = new Intent(getApplicationContext(), SelectStickerPackActivity.class);
                        // Request code 8 is matched in onActivityResult, which turns the returned
                        // "imgPath" into a drawable sticker.
                        startActivityForResult(newIntent, 8);
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            galleryLayout = findViewById(R.id.galleryImageLayout);
            previewContainer = findViewById(R.id.camera_preview1);
            frameImage = findViewById(R.id.imgFrames);
            bottomBar = findViewById(R.id.bottombar_Main);
            textOptions = findViewById(R.id.llTextOptions);
            fontStyleOptions = findViewById(R.id.llFontStyle);

            fontStyleOptions.setVisibility(View.GONE);
            textOptions.setVisibility(View.GONE);
            bottomBar.setVisibility(View.VISIBLE);

            frameRecycler = findViewById(R.id.rvFrame);
            frameRecycler.setHasFixedSize(true);
            frameRecycler.setItemAnimator(new DefaultItemAnimator());
            // Three frame columns, each cell screenWidth / 3.2 wide; at 1080 pixels that is 337.5,
            // truncated to 337.
            GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
            frameRecycler.setLayoutManager(layoutManager);
            frameAdapter = new FrameAdapter(frameItems, this, (int) (EditorState.screenWidth / 3.2), 0, this::onFrameClick);
            frameRecycler.setAdapter(frameAdapter);

            fontFamilies = getResources().getStringArray(R.array.family_names);
            fontRecycler = findViewById(R.id.rvFont);
            fontRecycler.setHasFixedSize(true);
            fontRecycler.setItemAnimator(new DefaultItemAnimator());
            // Declared as LinearLayoutManager but built as a four-column GridLayoutManager; each
            // font cell is screenWidth / 4.2 wide, 257 pixels at a width of 1080.
            LinearLayoutManager fontLayoutManager = new GridLayoutManager(context, 4);
            fontLayoutManager.setOrientation(RecyclerView.VERTICAL);
            fontRecycler.setLayoutManager(fontLayoutManager);
            fontAdapter = new FontAdapter(fontFamilies, context, 0, (int) (EditorState.screenWidth / 4.2), this::onFontClick);
            fontRecycler.setAdapter(fontAdapter);
            // Opens the font list at the last font index stored in EditorState.
            fontRecycler.scrollToPosition(EditorState.fontIndex);

            // A frame counts as cached only if its file in workDir exists and is at least 1024
            // bytes. Anything smaller, for example an 800-byte file where 800 / 1024 = 0, is
            // fetched again through loadFrameImage.
            if (EditorState.frameName != null) {
                File framePath = new File(workDir, EditorState.frameName);
                if (!framePath.exists()) {
                    loadFrameImage(frameImage);
                } else if (framePath.length() / 1024 == 0) {
                    loadFrameImage(frameImage);
                } else {
                    // The cached file is shown from workDir directly, so no download happens for
                    // this frame.
                    String localPath = workDir + "/" + EditorState.frameName;
                    AppUtils.loadImage(context, AppUtils.placeholder, frameImage, localPath);
                }
            }

            findViewById(R.id.flip).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        canLeave = false;
                        // The flipped image replaces originalBitmap, while editedBitmap keeps its
                        // previous value; a later filter pick therefore starts from the flipped
                        // photo.
                        originalBitmap = imageHelper.flip(originalBitmap);
                        BitmapPreviewView.setBitmap(originalBitmap);
                        previewContainer.removeView(previewView);
                        previewContainer.addView(previewView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            Intent intent = getIntent();
            // "pic" holds a content Uri string when "index" is 1 on Android 10 and later, and a
            // file path otherwise.
            picPath = intent.getExtras().getString("pic");
            int choice = intent.getIntExtra("index", 0);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (choice == 1) {
                    originalBitmap = AppUtils.loadBitmapFromUri(Uri.parse(picPath), context, 1000);
                } else {
                    if (new File(picPath).exists()) {
                        originalBitmap = decodeSampledBitmap(picPath);
                    }
                }
                if(originalBitmap!=null){
                    Matrix m = new Matrix();
                    m.postRotate(0);
                    // On Android 10 and later the thumbnail is the top-left 150 by 150 pixel
                    // region of the decoded photo, with a 0-degree rotation matrix. Older versions
                    // replace it below with decodeWithOrientation.
                    thumbnailBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, 150, 150, m, true);
                }
            } else {
                if (picPath != null && new File(picPath).exists()) {
                    originalBitmap = decodeSampledBitmap(picPath);
                }
            }
            // A photo that could not be decoded shows a failure toast and requests the activity to
            // finish.
            if (originalBitmap == null) {
                ToastHelper.showToast(activity,getResources().getString(R.string.msg_failed_operation));
                finish();
            }
            editedBitmap = originalBitmap;
            // editedBitmap and the preview both start as the unfiltered photo.
            previewView = new BitmapPreviewView(this, originalBitmap);
            previewContainer.addView(previewView);

            if (picPath != null) {
                canLeave = false;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    // Below Android 10 the thumbnail is a separate decode sampled toward 30 by 30
                    // pixels and turned upright from its EXIF orientation.
                    thumbnailBitmap = decodeWithOrientation(picPath);
                }
                filterGallery = findViewById(R.id.myGallery1);
                // Without a thumbnail no adapter or click handler is set, so the filter gallery
                // stays empty.
                if (this.thumbnailBitmap != null) {
                    filterGallery.setAdapter(new FilterPreviewAdapter(this, thumbnailBitmap));
                    filterGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Each pick filters originalBitmap rather than the previous result, so
                            // filters replace one another instead of stacking. Clearing savedFile
                            // marks the earlier save as stale.
                            editedBitmap = applyFilter(originalBitmap, position);
                            BitmapPreviewView.setBitmap(editedBitmap);
                            previewContainer.removeView(previewView);
                            previewContainer.addView(previewView);
                            savedFile = null;
                        }
                    });
                }
            }

            findViewById(R.id.effect).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    canLeave = false;
                    try {
                        // The filter gallery and the frame list take turns, so only one shows at a
                        // time.
                        if (filterGallery.getVisibility() == View.VISIBLE) {
                            filterGallery.setVisibility(View.GONE);
                            frameRecycler.setVisibility(View.VISIBLE);
                        } else {
                            filterGallery.setVisibility(View.VISIBLE);
                            frameRecycler.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            findViewById(R.id.text).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // The text tools open only with a connection; the fonts they use come from
                        // downloadable font requests in addTextSticker and loadGoogleFont.
                        if (internetChecker.isConnected()) {
                            if (bottomBar != null) {
                                bottomBar.setVisibility(View.GONE);
                            }
                            if (filterGallery != null) {
                                filterGallery.setVisibility(View.GONE);
                            }
                            if (frameRecycler != null) {
                                frameRecycler.setVisibility(View.GONE);
                            }
                            if (textOptions != null) {
                                textOptions.setVisibility(View.VISIBLE);
                            }
                        } else {
                            ToastHelper.showToast(activity,getResources().getString(R.string.no_internet_text));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Leaves the text tools and returns to the main bar and the frame list, hiding the
            // filter gallery and font panel.
            findViewById(R.id.textBack).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (textOptions != null) {
                        textOptions.setVisibility(View.GONE);
                    }
                    if (fontStyleOptions != null) {
                        fontStyleOptions.setVisibility(View.GONE);
                    }
                    if (filterGallery != null) {
                        filterGallery.setVisibility(View.GONE);
                    }
                    if (bottomBar != null) {
                        bottomBar.setVisibility(View.VISIBLE);
                    }
                    if (frameRecycler != null) {
                        frameRecycler.setVisibility(View.VISIBLE);
                    }
                }
            });

            findViewById(R.id.btnTextAdd).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    canLeave=false;
                    Intent intent = new Intent(PhotoFramesActivity.this, AddTextActivity.class);
                    // Request code 1 is handled in onActivityResult, which reads the text, font
                    // index and color and calls addTextSticker.
                    startActivityForResult(intent, 1);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            });

            findViewById(R.id.btnTextColor).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Color changes need a text sticker to be the current sticker; any other
                    // sticker or none gives the "select text" toast.
                    if (stickerView.getCurrentSticker() instanceof TextSticker) {
                        selectedTextSticker = (TextSticker) stickerView.getCurrentSticker();
                        showColorPicker();
                    } else {
                        ToastHelper.showToast(activity,getResources().getString(R.string.msg_select_text));
                    }

                }
            });

            findViewById(R.id.btnFontStyle).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // A second tap closes an open font panel.
                    if (fontStyleOptions != null && fontStyleOptions.getVisibility() == View.VISIBLE) {
                        fontStyleOptions.setVisibility(View.GONE);
                    } else if (stickerView.getCurrentSticker() instanceof TextSticker) {
                        selectedTextSticker = (TextSticker) stickerView.getCurrentSticker();
                        if (fontStyleOptions != null) {
                            fontStyleOptions.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ToastHelper.showToast(activity,getResources().getString(R.string.msg_select_text));
                    }
                }
            });

            findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        if (internetChecker.isConnected()) {
                            // Saving is allowed only while connected; offline it shows a toast and
                            // nothing is captured.
                            saveImage();
                        } else {
                            ToastHelper.showToast(activity,getResources().getString(R.string.no_internet));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            canLeave = false;
            context = this;
            activity = this;
            imageHelper = new AppUtils();
            // Frames are cached in a hidden dot-folder named after the app folder, under
            // Global.framesPath.
            workDir = Global.framesPath + "/." + EditorState.packageId;
            internetChecker =new NetworkChecker(this);
            analytics = FirebaseAnalytics.getInstance(context);
            // Offline, only the retry screen is built, so views such as stickerView stay null
            // until the retry button calls setupEditor.
            if(internetChecker.isConnected())
                setupEditor();
            else
                showNoInternet();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Retry screen. Refresh builds the editor only when a connection is found and otherwise does
     * nothing; back goes through onBackPressed, which asks for confirmation while canLeave is
     * false.
     */
    private void showNoInternet(){
        setContentView(R.layout.activity_no_internet);
        findViewById(R.id.btnRefresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 if (internetChecker.isConnected())
                     setupEditor();
            }
        });

        findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onPause() {
        // Pausing and resuming the AdMob banner follows the activity lifecycle; the Facebook
        // banner is only destroyed in onDestroy.
        if (adMobBanner !=null) {
            adMobBanner.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (adMobBanner !=null) {
            adMobBanner.resume();
        }
        super.onResume();
    }

    /**
     * Releases both banners and the Facebook interstitial.
     */
    @Override
    public void onDestroy() {
        if (adMobBanner != null) {
            adMobBanner.destroy();
        }
        if (fbBanner != null) {
            fbBanner.destroy();
            fbBanner = null;
        }
        if (fbInterstitial != null) {
            fbInterstitial.destroy();
            fbInterstitial = null;
        }
        // Ends the font thread that getFontHandler started.
        if (fontHandler != null) {
            // Quitting the looper ends the "fonts" HandlerThread started in getFontHandler.
            fontHandler.getLooper().quit();
        }
        super.onDestroy();
    }

    /**
     * With unsaved work, opens ConfirmLeaveBeforeSave under request code 5 instead of leaving;
     * onActivityResult then saves or finishes depending on the returned code.
     */
    public void onBackPressed() {
        if(!canLeave) {
            Intent showDiscard = new Intent(this, ConfirmLeaveBeforeSave.class);
            startActivityForResult(showDiscard, 5);
            try {
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        else{
            super.onBackPressed();
            try {
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles three request codes: 1 returns text from AddTextActivity, 5 returns the
     * leave-or-save answer, and 8 returns a sticker image path.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // textTypeface must be a valid index into fontFamilies; otherwise the
        // exception is caught and no sticker is added.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            try {
                textContent = data.getStringExtra("text");
                EditorState.fontIndex = data.getExtras().getInt("textTypeface");
                // "textTypeface" must be an index into fontFamilies, which setupEditor fills from
                // R.array.family_names.
                fontName = fontFamilies[EditorState.fontIndex];
                EditorState.textColor = data.getExtras().getInt("textColor");
                // addTextSticker reads textContent and fontName set just above, so they must be
                // assigned first.
                addTextSticker();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (requestCode == 5 && resultCode == RESULT_OK) {
            String code = data.getStringExtra("code");
            // "11" saves as the save button does, "12" leaves without saving, and any other code
            // does nothing.
            if (code.equals("11")) {
                try {
                    if (internetChecker.isConnected()) {
                        saveImage();
                    } else {
                        ToastHelper.showToast(activity,getResources().getString(R.string.no_internet));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (code.equals("12")) {
                if(originalBitmap !=null) {
                    // Recycling frees the photo's pixels just before finish; nothing may draw
                    // originalBitmap after this.
                    originalBitmap.recycle();
                }
                finish();
            }
        }

        if (requestCode==8 && resultCode==RESULT_OK) {
            try {
                String imgPath=data.getStringExtra("imgPath");
                if (imgPath!=null) {
                    // The file at imgPath is decoded into a drawable and added as a new sticker.
                    stickerView.addSticker(new DrawableSticker(Drawable.createFromPath(imgPath)));
                }
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Decodes a small, upright thumbnail in two passes: the first reads only the image bounds,
     * calculateInSampleSize picks a power-of-two step toward 30 by 30 pixels, and the second
     * decodes at that step. The result is then rotated by the EXIF orientation.
     */
    public Bitmap decodeWithOrientation(String photoPath) {
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoPath, bmOptions);
        bmOptions.inSampleSize = calculateInSampleSize(bmOptions, 30, 30);
        bmOptions.inDither = false;
        bmOptions.inPurgeable = true;
        bmOptions.inInputShareable = true;
        bmOptions.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(photoPath, bmOptions);
        try {
            ExifInterface exif = new ExifInterface(photoPath);
            int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            Matrix matrix = new Matrix();
            if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90.0f);
            } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180.0f);
            } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270.0f);
            }
            // For other EXIF values, including mirrored ones, the matrix stays identity and the
            // decoded bitmap is only copied.
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            return rotatedBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return bitmap;
        }
    }

    /**
     * Requests the named family from the Google Play services font provider; FontQueryBuilder
     * builds the query string and the request is fetched with the shared font handler. A failure
     * shows the reason code in a toast.
     */
    private void loadGoogleFont(String fontName) {
        FontQueryBuilder queryBuilder = new FontQueryBuilder(fontName);
        String query = queryBuilder.build();
        FontRequest request = new FontRequest(
                "com.google.android.gms.fonts",
                "com.google.android.gms",
               query ,
                R.array.com_google_android_gms_fonts_certs);
        FontsContractCompat.requestFont(this, request, new FontsContractCompat.FontRequestCallback() {
            @Override
            public void onTypefaceRequestFailed(int reason) {
                ToastHelper.showToast(activity,getResources().getString(R.string.request_failed, reason));
            }

            @Override
            public void onTypefaceRetrieved(Typeface font) {
                typeface = font;
                // The typeface is applied only if a text sticker is current when it arrives;
                // otherwise it is only kept in the typeface field.
                if (stickerView.getCurrentSticker() instanceof TextSticker) {
                    selectedTextSticker = (TextSticker) stickerView.getCurrentSticker();
                    selectedTextSticker.setTypeface(typeface);
                    // replace puts the changed sticker back into the view, and invalidate redraws
                    // it with the new typeface.
                    stickerView.replace(selectedTextSticker);
                    stickerView.invalidate();
                }
            }
        }, getFontHandler());
    }

    /**
     * Adds a new text sticker once the requested font arrives, using textContent, fontName and the
     * EditorState color or gradient. If the font request fails, only a toast appears and no
     * sticker is added.
     */
    private void addTextSticker() {
        FontQueryBuilder queryBuilder = new FontQueryBuilder(fontName);
        String query = queryBuilder.build();
        FontRequest request = new FontRequest(
                "com.google.android.gms.fonts",
                "com.google.android.gms",
                query,
                R.array.com_google_android_gms_fonts_certs
        );
        FontsContractCompat.requestFont(this, request, new FontsContractCompat.FontRequestCallback() {
            @Override
            public void onTypefaceRequestFailed(int reason) {
                ToastHelper.showToast(activity,getResources().getString(R.string.request_failed, reason));
            }

            @Override
            public void onTypefaceRetrieved(Typeface font) {
                typeface = font;
                textSticker = new TextSticker(activity);
                textSticker.setDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.sticker_transparent_background));
                textSticker.setText(textContent);
                textSticker.setTypeface(typeface);
                textSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
                // A stored gradient takes precedence over the plain text color.
                if (EditorState.textGradient != null) {
                    textSticker.setShader(EditorState.textGradient);
                } else {
                    textSticker.setTextColor(EditorState.textColor);
                }
                // resizeText runs after the text and typeface are set, so the sticker is measured
                // with its final content.
                textSticker.resizeText();
                stickerView.addSticker(textSticker);
            }
        }, getFontHandler());
    }


    /**
     * Logs the chosen frame to Analytics, hides editing controls and locks stickers, captures
     * galleryLayout as a bitmap and stores it. Android 10 and later save through
     * AppUtils.saveToGallery; older versions write the file in saveBitmap.
     */
    private void saveImage() {
        try{
            Bundle bundle = new Bundle();
            bundle.putString("frm_name", "N_"+EditorState.frameName);
            bundle.putString("frm_id", "I_"+EditorState.frameId);
            bundle.putString("pkg_title", "PT "+EditorState.packageTitle);
            bundle.putString("type", "FRAME");
            analytics.logEvent("selected_frame", bundle);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        hideEditorViews();

        // The name is the current time in yyyyMMdd_HHmmss form followed by "_FFS.jpg".
        final String fileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date())+"_FFS.jpg";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Bitmap result = AppUtils.captureView(galleryLayout);
            AppUtils.saveToGallery(context, activity, result, fileName);
            Intent shareIntent = new Intent(getApplicationContext(), PhotoShareActivity.class);
            // On this path the share screen gets the bare file name under "chooseType", while
            // saveBitmap passes the full path under "choice".
            shareIntent.putExtra("filename", fileName);
            shareIntent.putExtra("chooseType", 1);
            // With a connection and ad config, the share screen is queued through
            // startIntentAfterAd with request code 0 and no finish, so continueAfterAd starts it
            // with startActivity and then preloads the next interstitial. canLeave becomes true
            // either way, so a later back press no longer asks to confirm.
            if(internetChecker.isConnected()){
                if(Global.adConfig!=null){
                    canLeave=true;
                    startIntentAfterAd(shareIntent,0, false);
                }
                else{
                    startActivity(shareIntent);
                    canLeave=true;
                }
            }
            else{
                startActivity(shareIntent);
                canLeave=true;
            }
        } else {
            Bitmap result = AppUtils.captureView(galleryLayout);
            saveBitmap(result, fileName);
        }
    }

    /**
     * Hides the frame list and font panel and locks the stickers so the captured layout shows only
     * the photo, frame and stickers; the sticker view's touch listener unlocks them again.
     */
    private void hideEditorViews() {
        if (frameRecycler != null) {
            frameRecycler.setVisibility(View.GONE);
        }
        if (fontStyleOptions != null) {
            fontStyleOptions.setVisibility(View.GONE);
        }
        if (stickerView != null) {
            stickerView.setLocked(true);
        }
    }

    /**
     * Compresses the bitmap to JPEG at quality 100 in memory, writes it under the app_path folder
     * on external storage and opens the share screen with that path. An IOException, for example
     * when the app_path folder does not exist, is logged to Crashlytics and no share screen opens.
     */
    private void saveBitmap(Bitmap bitmap,String fileName) {
        try {
            String path = Environment.getExternalStorageDirectory()+"/"+getResources().getString(R.string.app_path)+"/"+fileName;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            savedFile = new File(path);
            scanMediaFile(savedFile);

            savedFile.createNewFile();
            FileOutputStream fo = new FileOutputStream(savedFile);
            fo.write(bytes.toByteArray());
            fo.close();
            // The broadcast after writing asks the media store to index the new file so galleries
            // list it.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(Uri.fromFile(savedFile));
            this.sendBroadcast(mediaScanIntent);
            ToastHelper.showToast(activity,getResources().getString(R.string.msg_photo_saved));
            Intent shareIntent = new Intent(getApplicationContext(), PhotoShareActivity.class);
            shareIntent.putExtra("filename", path);
            shareIntent.putExtra("choice", 1);

            if(internetChecker.isConnected()){
                if(Global.adConfig!=null){
                    canLeave=true;
                    startIntentAfterAd(shareIntent,0, false);
                }
                else{
                    startActivity(shareIntent);
                    canLeave=true;
                }
            }
            else{
                startActivity(shareIntent);
                canLeave=true;
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Passes a null MIME type so the scanner infers it from the extension; the completion callback
     * does nothing.
     */
    private void scanMediaFile(File photo) {
        MediaScannerConnection.scanFile(this, new String[]{photo.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, Uri uri) {
            }
        });
    }

    /**
     * Maps a filter index to a filtered bitmap. Index 2 is grayscale, 1 and 3 through 58 multiply
     * the pixels by a fixed tint color, and 0 or any other index returns the input bitmap itself
     * without a copy. FilterPreviewAdapter and the gallery click rely on the same numbering.
     */
    public Bitmap applyFilter(Bitmap bitmap, int choice) {
        Bitmap filtered = bitmap;
        switch (choice) {
            case 1:
                filtered = applyLightingFilter(bitmap, Color.rgb(213, 216, 220));
                break;
            case 2:
                filtered = toGrayscale(bitmap);
                break;
            case 3:
                filtered = applyLightingFilter(bitmap, Color.LTGRAY);
                break;
            case 4:
                filtered = applyLightingFilter(bitmap, Color.rgb(242, 215, 213));
                break;
            case 5:
                filtered = applyLightingFilter(bitmap, Color.rgb(230, 176, 170));
                break;
            case 6:
                filtered = applyLightingFilter(bitmap, Color.rgb(217, 136, 128));
                break;
            case 7:
                filtered = applyLightingFilter(bitmap, Color.rgb(250, 219, 216));
                break;
            case 8:
                filtered = applyLightingFilter(bitmap, Color.rgb(245, 183, 177));
                break;
            case 9:
                filtered = applyLightingFilter(bitmap, Color.rgb(241, 148, 138));
                break;
            case 10:
                filtered = applyLightingFilter(bitmap, Color.rgb(235, 222, 240));
                break;
            case 11:
                filtered = applyLightingFilter(bitmap, Color.rgb(215, 189, 226));
                break;
            case 12:
                filtered = applyLightingFilter(bitmap, Color.rgb(232, 218, 239));
                break;
            case 13:
                filtered = applyLightingFilter(bitmap, Color.rgb(210, 180, 222));
                break;
            case 14:
                filtered = applyLightingFilter(bitmap, Color.rgb(187, 143, 206));
                break;
            case 15:
                filtered = applyLightingFilter(bitmap, Color.rgb(212, 230, 241));
                break;
            case 16:
                filtered = applyLightingFilter(bitmap, Color.rgb(169, 204, 227));
                break;
            case 17:
                filtered = applyLightingFilter(bitmap, Color.rgb(127, 179, 213));
                break;
            case 18:
                filtered = applyLightingFilter(bitmap, Color.rgb(214, 234, 248));
                break;
            case 19:
                filtered = applyLightingFilter(bitmap, Color.rgb(174, 214, 241));
                break;
            case 20:
                filtered = applyLightingFilter(bitmap, Color.rgb(133, 193, 233));
                break;
            case 21:
                filtered = applyLightingFilter(bitmap, Color.rgb(209, 242, 235));
                break;
            case 22:
                filtered = applyLightingFilter(bitmap, Color.rgb(163, 228, 215));
                break;
            case 23:
                filtered = applyLightingFilter(bitmap, Color.rgb(118, 215, 196));
                break;
            case 24:
                filtered = applyLightingFilter(bitmap, Color.rgb(208, 236, 231));
                break;
            case 25:
                filtered = applyLightingFilter(bitmap, Color.rgb(162, 217, 206));
                break;
            case 26:
                filtered = applyLightingFilter(bitmap, Color.rgb(115, 198, 182));
                break;
            case 27:
                filtered = applyLightingFilter(bitmap, Color.rgb(212, 239, 223));
                break;
            case 28:
                filtered = applyLightingFilter(bitmap, Color.rgb(169, 223, 191));
                break;
            case 29:
                filtered = applyLightingFilter(bitmap, Color.rgb(125, 206, 160));
                break;
            case 30:
                filtered = applyLightingFilter(bitmap, Color.rgb(213, 245, 227));
                break;
            case 31:
                filtered = applyLightingFilter(bitmap, Color.rgb(171, 235, 198));
                break;
            case 32:
                filtered = applyLightingFilter(bitmap, Color.rgb(130, 224, 170));
                break;
            case 33:
                filtered = applyLightingFilter(bitmap, Color.rgb(252, 243, 207));
                break;
            case 34:
                filtered = applyLightingFilter(bitmap, Color.rgb(249, 231, 159));
                break;
            case 35:
                filtered = applyLightingFilter(bitmap, Color.rgb(247, 220, 111));
                break;
            case 36:
                filtered = applyLightingFilter(bitmap, Color.rgb(253, 235, 208));
                break;
            case 37:
                filtered = applyLightingFilter(bitmap, Color.rgb(250, 215, 160));
                break;
            case 38:
                filtered = applyLightingFilter(bitmap, Color.rgb(248, 196, 113));
                break;
            case 39:
                filtered = applyLightingFilter(bitmap, Color.rgb(250, 229, 211));
                break;
            case 40:
                filtered = applyLightingFilter(bitmap, Color.rgb(245, 203, 167));
                break;
            case 41:
                filtered = applyLightingFilter(bitmap, Color.rgb(240, 178, 122));
                break;
            case 42:
                filtered = applyLightingFilter(bitmap, Color.rgb(246, 221, 204));
                break;
            case 43:
                filtered = applyLightingFilter(bitmap, Color.rgb(237, 187, 153));
                break;
            case 44:
                filtered = applyLightingFilter(bitmap, Color.rgb(229, 152, 102));
                break;
            case 45:
                filtered = applyLightingFilter(bitmap, Color.rgb(242, 243, 244));
                break;
            case 46:
                filtered = applyLightingFilter(bitmap, Color.rgb(229, 231, 233));
                break;
            case 47:
                filtered = applyLightingFilter(bitmap, Color.rgb(215, 219, 221));
                break;
            case 48:
                filtered = applyLightingFilter(bitmap, Color.rgb(234, 237, 237));
                break;
            case 49:
                filtered = applyLightingFilter(bitmap, Color.rgb(213, 219, 219));
                break;
            case 50:
                filtered = applyLightingFilter(bitmap, Color.rgb(191, 201, 202));
                break;
            case 51:
                filtered = applyLightingFilter(bitmap, Color.rgb(229, 232, 232));
                break;
            case 52:
                filtered = applyLightingFilter(bitmap, Color.rgb(204, 209, 209));
                break;
            case 53:
                filtered = applyLightingFilter(bitmap, Color.rgb(178, 186, 187));
                break;
            case 54:
                filtered = applyLightingFilter(bitmap, Color.rgb(214, 219, 223));
                break;
            case 55:
                filtered = applyLightingFilter(bitmap, Color.rgb(174, 182, 191));
                break;
            case 56:
                filtered = applyLightingFilter(bitmap, Color.rgb(133, 146, 158));
                break;
            case 57:
                filtered = applyLightingFilter(bitmap, Color.rgb(171, 178, 185));
                break;
            case 58:
                filtered = applyLightingFilter(bitmap, Color.rgb(128, 139, 150));
                break;
        }
        return filtered;
    }

    /**
     * LightingColorFilter multiplies each channel by the tint and adds 1 to blue. For a red value
     * of 200 and tint red 213, the result is 200 * 213 / 255 = 167.
     */
    public Bitmap applyLightingFilter(Bitmap source, int color) {
        // The output covers the source minus its last column and row; a 150 by 150 thumbnail gives
        // a 149 by 149 result.
        Bitmap bmOut = Bitmap.createBitmap(source, 0, 0, source.getWidth() - 1, source.getHeight() - 1);
        Paint paint = new Paint();
        ColorFilter filter = new LightingColorFilter(color, 1);
        paint.setColorFilter(filter);
        Canvas canvas = new Canvas(bmOut);
        // The bitmap is drawn onto itself through the filtered Paint, so the tint is written in
        // place.
        canvas.drawBitmap(bmOut, 0.0f, 0.0f, paint);
        canvas.save();
        canvas.restore();
        return bmOut;
    }
    
    /**
     * Copies the input to a mutable ARGB_8888 bitmap and draws it onto itself through a color
     * matrix with saturation 0, giving a grayscale image of the same size.
     */
    private Bitmap toGrayscale(Bitmap bmpOriginal) {
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0.0f);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
        Bitmap bitmap = bmpOriginal.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        paint.setColorFilter(filter);
        new Canvas(bitmap).drawBitmap(bitmap, 0.0f, 0.0f, paint);
        return bitmap;
    }

    /**
     * Returns the largest power of two that keeps both halved dimensions above the request. For a
     * 4000 by 3000 image and 30 by 30, the halves 2000 and 1500 allow steps up to 64, since 1500 /
     * 64 = 23 is not above 30; the decode is then about 62 by 46 pixels. An image with neither
     * side over the request gets 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // The screen width is converted from pixels to dp for the adaptive banner; 1080 pixels at
        // density 2.75 give 392 dp after truncation.
        int adWidth = (int) (outMetrics.widthPixels / outMetrics.density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    /**
     * Starts one "fonts" HandlerThread on first use and returns a Handler on its looper to later
     * calls, so font fetches do not run on the main thread.
     */
    private Handler getFontHandler() {
        if (fontHandler == null) {
            HandlerThread handlerThread = new HandlerThread("fonts");
            handlerThread.start();
            fontHandler = new Handler(handlerThread.getLooper());
        }
        return fontHandler;
    }

    /**
     * Shows a frame that is not cached yet. The path from EditorState.encodedFramePath is
     * decrypted with Global.cipher, trimmed and prefixed with Global.decodedKey and
     * Global.folderName; the image is shown from there and AppUtils.downloadImage stores a copy at
     * workDir/frameName so the size check in setupEditor and onFrameClick can find it next time.
     * Exceptions are only printed.
     */
    private void loadFrameImage(ImageView imageView) {
        try {
            if (EditorState.frameName != null) {
                String path = EditorState.encodedFramePath;
                String decryptedPath = new String(Global.cipher.decrypt(path));
                String photoPath = Global.decodedKey + Global.folderName + decryptedPath.trim();
                AppUtils.loadImage(context, AppUtils.placeholder, imageView, photoPath);
                File frameFile = new File(workDir + "/" + EditorState.frameName);
                AppUtils.downloadImage(context, EditorState.frameName, frameFile, photoPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Color dialog seeded with EditorState.textColor. OK stores the color in EditorState even with
     * no text sticker selected; with one selected it sets the color, clears the gradient so the
     * solid color shows, and redraws. Live selection and Cancel do nothing.
     */
    public void showColorPicker() {
        ColorPickerDialogBuilder.with(this).setTitle(getResources().getString(R.string.title_font_color)).initialColor(EditorState.textColor).wheelType(ColorPickerView.WHEEL_TYPE.FLOWER).density(12).setOnColorSelectedListener(new OnColorSelectedListener() {
            public void onColorSelected(int selectedColor) {
            }
        }).setPositiveButton(getResources().getString(R.string.action_ok), new ColorPickerClickListener() {
            public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                try {
                    EditorState.textColor = selectedColor;
                    if (stickerView.getCurrentSticker() instanceof TextSticker) {
                        selectedTextSticker = (TextSticker) stickerView.getCurrentSticker();
                        selectedTextSticker.setTextColor(selectedColor);
                        EditorState.textGradient = null;
                        selectedTextSticker.setShader(EditorState.textGradient);
                        stickerView.replace(selectedTextSticker);
                        stickerView.invalidate();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).setNegativeButton(getResources().getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).build().show();
    }

    /**
     * Preloads an interstitial for the network in interstitialNetwork. An empty ad unit sets
     * interstitialReady to false, so startIntentAfterAd skips the loading dialog. When neither
     * branch applies, interstitialReady keeps its previous value.
     */
    public void loadInterstitialAd(){
        if (Global.adConfig.isAdmobInterstitialEnabled() && Global.getDataStore().interstitialNetwork == 1 && Global.adConfig.isAdmobEnabled()) {
            adMobInterstitialId= AppUtils.resolveAdUnitId(getResources().getString(R.string.admob_inter)+adSuffix);
            if(adMobInterstitialId!="") {
                loadAdMobInterstitial();
                // The flag turns true as soon as a load starts, before any ad arrives;
                // showInterstitial checks isLoaded or isAdLoaded separately and continues without
                // an ad if needed.
                interstitialReady =true;
            }
            else{
                interstitialReady =false;
            }
        }
        else if (Global.adConfig.isFacebookInterstitialEnabled() && Global.getDataStore().interstitialNetwork == 2 && Global.adConfig.isFacebookEnabled()) {
            fbInterstitialId= AppUtils.resolveAdUnitId(getResources().getString(R.string.fb_inter)+adSuffix);
            if(fbInterstitialId!="") {
                loadFbInterstitial();
                interstitialReady =true;
            }
            else{
                interstitialReady =false;
            }
        }
    }

    /**
     * Shows the preloaded interstitial of the network selected by interstitialNetwork (1 pairs with
     * AdMob, 2 with Facebook). When no ad is loaded yet, it continues immediately instead of
     * waiting. Once an ad is shown, navigation resumes from its close or error listener.
     */
    public void showInterstitial() {
        if (Global.getDataStore().interstitialNetwork == 1 && Global.adConfig.isAdmobInterstitialEnabled() && Global.adConfig.isAdmobEnabled()) {
            if (adMobInterstitial!=null &&adMobInterstitial.isLoaded()) {
                adMobInterstitial.show();
            } else {
                continueAfterAd();
            }
            // After a show attempt, network 1 switches to 2 when Facebook interstitials are
            // enabled and otherwise stays 1, so with both enabled the networks alternate 1, 2, 1.
            // The new value takes effect at the next loadInterstitialAd, which continueAfterAd
            // calls after a plain start.
            Global.getDataStore().interstitialNetwork = Global.getDataStore().interstitialNetwork == 1 && Global.adConfig.isFacebookInterstitialEnabled() && Global.adConfig.isFacebookEnabled() ? 2 : Global.getDataStore().interstitialNetwork;
        }
        else if (Global.getDataStore().interstitialNetwork == 2 && Global.adConfig.isFacebookInterstitialEnabled() && Global.adConfig.isFacebookEnabled()) {
            if (fbInterstitial!=null && fbInterstitial.isAdLoaded()) {
                fbInterstitial.show();
            } else {
                continueAfterAd();
            }
            Global.getDataStore().interstitialNetwork = Global.getDataStore().interstitialNetwork == 2 && Global.adConfig.isAdmobInterstitialEnabled() && Global.adConfig.isAdmobEnabled() ? 1 : Global.getDataStore().interstitialNetwork;
        } else {
            continueAfterAd();
        }
    }

    /**
     * With Global.nonPersonalizedAds set, the request carries the extras bundle from Global for the AdMob
     * adapter. Close and load failure both resume navigation. A failure with nothing queued does
     * nothing.
     */
    public void loadAdMobInterstitial() {
        // A new InterstitialAd is made on every call, replacing the previous one.
        adMobInterstitial = new InterstitialAd(this);
        adMobInterstitial.setAdUnitId(adMobInterstitialId);
        AdRequest adRequest;
        if (Global.nonPersonalizedAds) {
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, Global.getAdRequestExtras()).build();
        }
        else{
            adRequest = new AdRequest.Builder().build();
        }
        adMobInterstitial.loadAd(adRequest);
        adMobInterstitial.setAdListener(new AdListener() {
            public void onAdClosed() {
                continueAfterAd();
            }

            public void onAdFailedToLoad(LoadAdError loadAdError) {
                continueAfterAd();
            }

            public void onAdOpened() {}

            public void onAdLeftApplication() {}

            public void onAdLoaded() {}
        });
    }

    /**
     * Loads a banner from the network in bannerNetwork, then flips the shared mode to the other
     * enabled network the same way showInterstitial does, so each retry tries the other network.
     */
    public void loadBannerAd(LinearLayout llAd){
        try{
            if (internetChecker.isConnected()) {
                if (Global.getDataStore().bannerNetwork == 1 && Global.adConfig.isAdmobBannerEnabled() && Global.adConfig.isAdmobEnabled()) {
                    adMobBannerId = AppUtils.resolveAdUnitId(getResources().getString(R.string.admob_banner)+adSuffix);
                    // An empty id skips the load, but the network number below is still switched.
                    if (adMobBannerId != "") {
                        // The first AdMob banner uses the adaptive size from getAdSize; retries
                        // through loadNextBanner use the fixed-size loadAdMobBanner.
                        loadAdMobBannerWithFallback(llAd);
                    }
                    // For example, with bannerNetwork 1 and Facebook banners enabled, the next
                    // load tries network 2; with Facebook disabled it stays on 1.
                    Global.getDataStore().bannerNetwork = Global.getDataStore().bannerNetwork == 1 && Global.adConfig.isFacebookBannerEnabled() && Global.adConfig.isFacebookEnabled() ? 2 : Global.getDataStore().bannerNetwork;
                } else if (Global.getDataStore().bannerNetwork == 2 && Global.adConfig.isFacebookBannerEnabled() && Global.adConfig.isFacebookEnabled()) {
                    fbBannerId = AppUtils.resolveAdUnitId(getResources().getString(R.string.fb_banner)+adSuffix);
                    if (fbBannerId != "") {
                        loadFbBanner(llAd);
                    }
                    Global.getDataStore().bannerNetwork = Global.getDataStore().bannerNetwork == 2 && Global.adConfig.isAdmobBannerEnabled() && Global.adConfig.isAdmobEnabled()? 1 : Global.getDataStore().bannerNetwork;
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Clears the container, destroys any earlier AdMob banner and loads a new one at the adaptive
     * width from getAdSize. When Global.nonPersonalizedAds is set, the request carries the extras
     * bundle from Global.
     */
    public void loadAdMobBannerWithFallback(final LinearLayout adContr) {
        adContr.removeAllViews();
        if (adMobBanner != null) {
            adMobBanner.destroy();
        }
        adMobBanner = new AdView(context);
        AdSize adSize = getAdSize();
        adMobBanner.setAdSize(adSize);
        adMobBanner.setAdUnitId(adMobBannerId);
        adContr.addView(adMobBanner);
        AdRequest adRequest;
        if (Global.nonPersonalizedAds) {
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, Global.getAdRequestExtras()).build();
        }
        else{
            adRequest = new AdRequest.Builder().build();
        }
        adMobBanner.loadAd(adRequest);
        adMobBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {

            }

            // A no-fill error goes through loadNextBanner, which counts attempts against
            // getMaxBannerRetries. Any other error is counted first, then goes the same way.
            public void onAdFailedToLoad(LoadAdError adError) {
                if (adError.getCode() == AdRequest.ERROR_CODE_NO_FILL) {
                    loadNextBanner(adContr);
                } else {
                    ++bannerRetryCount;
                    loadNextBanner(adContr);
                }
            }

            public void onAdOpened() {
            }

            public void onAdClicked() {
            }

            public void onAdLeftApplication() {
            }

            public void onAdClosed() {
            }
        });
    }

    /**
     * Retries the banner on the network now in bannerNetwork and switches that number the same way
     * loadBannerAd does. Once bannerRetryCount reaches the configured maximum, the count resets to
     * 0 and nothing loads. With a maximum of 3, the third counted failure ends the round.
     */
    public void loadNextBanner(final LinearLayout llAd) {
        try{
            if (internetChecker.isConnected()) {
                // No-fill failures from loadAdMobBannerWithFallback reach this check without
                // raising the count; failures from loadAdMobBanner and loadFbBanner add one each.
                if (bannerRetryCount >= Global.adConfig.getMaxBannerRetries()) {
                    bannerRetryCount=0;
                }
                else if (Global.getDataStore().bannerNetwork == 1 && Global.adConfig.isAdmobBannerEnabled() && Global.adConfig.isAdmobEnabled()) {
                    adMobBannerId = AppUtils.resolveAdUnitId(getResources().getString(R.string.admob_banner)+adSuffix);
                    if (adMobBannerId != "") {
                        loadAdMobBanner(llAd);
                    }
                    Global.getDataStore().bannerNetwork = Global.getDataStore().bannerNetwork == 1 && Global.adConfig.isFacebookBannerEnabled() && Global.adConfig.isFacebookEnabled() ? 2 : Global.getDataStore().bannerNetwork;
                } else if (Global.getDataStore().bannerNetwork == 2 && Global.adConfig.isFacebookBannerEnabled() && Global.adConfig.isFacebookEnabled()) {
                    fbBannerId = AppUtils.resolveAdUnitId(getResources().getString(R.string.fb_banner)+adSuffix);
                    if (fbBannerId != "") {
                        loadFbBanner(llAd);
                    }
                    Global.getDataStore().bannerNetwork = Global.getDataStore().bannerNetwork == 2 && Global.adConfig.isAdmobBannerEnabled() && Global.adConfig.isAdmobEnabled()? 1 : Global.getDataStore().bannerNetwork;
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Global.isTablet selects the 90-pixel-high Facebook banner over the 50-pixel one. An error adds
     * one to bannerRetryCount and goes to loadNextBanner.
     */
    public void loadFbBanner(final LinearLayout adContr){
        // Clears the container and destroys the previous Facebook banner before making a new one.
        adContr.removeAllViews();
        if (fbBanner != null) {
            fbBanner.destroy();
        }
        if (Global.isTablet) {
            fbBanner = new com.facebook.ads.AdView(context,fbBannerId, com.facebook.ads.AdSize.BANNER_HEIGHT_90);
        }else{
            fbBanner = new com.facebook.ads.AdView(context,fbBannerId, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        }
        adContr.addView(fbBanner);
        com.facebook.ads.AdListener adListener = new com.facebook.ads.AdListener(){
            public void onError(Ad ad, AdError adError) {
                ++bannerRetryCount;
                loadNextBanner(adContr);
            }
            @Override
            public void onAdClicked(Ad ad) { }

            @Override
            public void onLoggingImpression(Ad ad) { }

            @Override
            public void onAdLoaded(Ad ad) {

            }
        };
        com.facebook.ads.AdView.AdViewLoadConfig loadAdConfig = fbBanner.buildLoadAdConfig().withAdListener(adListener).build();
        fbBanner.loadAd(loadAdConfig);
    }

    /**
     * Makes a new Facebook interstitial and starts loading it. Dismissal and load errors both call
     * continueAfterAd; load success does nothing, so showInterstitial later checks isAdLoaded.
     */
    public void loadFbInterstitial() {
        fbInterstitial = new com.facebook.ads.InterstitialAd(this,fbInterstitialId);
        com.facebook.ads.InterstitialAdListener interstitialAdListener = new com.facebook.ads.InterstitialAdListener() {
            @Override
            public void onInterstitialDismissed(Ad ad) {
                continueAfterAd();
            }
            @Override
            public void onError(Ad ad, AdError adError) {
                continueAfterAd();
            }
            @Override
            public void onAdLoaded(Ad ad) {

            }
            // Ad clicked callback
            @Override
            public void onAdClicked(Ad ad) {

            }
            // Ad impression logged callback
            @Override
            public void onLoggingImpression(Ad ad) {

            }
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }
        };
        com.facebook.ads.InterstitialAd.InterstitialLoadAdConfig loadAdConfig =fbInterstitial.buildLoadAdConfig().withAdListener(interstitialAdListener).build();
        fbInterstitial.loadAd(loadAdConfig);
    }

    /**
     * Runs whatever startIntentAfterAd queued and clears it. A request code above 0 uses
     * startActivityForResult. A pending finish starts the intent, then finishes this screen. A
     * plain intent is started and the next interstitial is preloaded. A finish with no intent only
     * finishes. With nothing queued nothing happens, so repeated ad callbacks are harmless.
     */
    public void continueAfterAd() {
        if (pendingIntent != null && pendingRequestCode > 0) {
            // The fields are cleared right after starting, so a second call from another ad
            // listener does not start the intent twice.
            startActivityForResult(pendingIntent, pendingRequestCode);
            pendingIntent = null;
            pendingRequestCode = 0;
            try {
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if (pendingIntent != null && pendingFinish) {
            startActivity(pendingIntent);
            pendingRequestCode = 0;
            pendingIntent = null;
            pendingFinish = false;
            try {
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();
        }
        else if (pendingIntent != null) {
            startActivity(pendingIntent);
            pendingRequestCode = 0;
            pendingIntent = null;
            pendingFinish = false;
            try {
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                loadInterstitialAd();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if (pendingFinish) {
            finish();
        }
    }

    /**
     * Stores the intent, request code and finish flag, then shows the ad loading dialog when
     * connected, an interstitial network is enabled and interstitialReady is true. In every other
     * case it calls continueAfterAd at once. saveImage passes request code 0 and false, so the
     * share screen starts without finishing this one.
     */
    public void startIntentAfterAd(Intent intentToStart, int requestCode, boolean finishView) {
        try {
            pendingIntent = intentToStart;
            pendingRequestCode = requestCode;
            pendingFinish = finishView;
            if (internetChecker.isConnected()) {
                if ((Global.adConfig.isFacebookEnabled() && Global.adConfig.isFacebookInterstitialEnabled()) || (Global.adConfig.isAdmobEnabled() && Global.adConfig.isAdmobInterstitialEnabled())) {
                    if (interstitialReady) {
                        new AdLoadingTask().execute();
                    } else {
                        continueAfterAd();
                    }
                } else {
                    continueAfterAd();
                }
            } else {
                continueAfterAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads an AdMob banner at a fixed 320 by 50 size into the container, replacing any earlier
     * one. Every load failure, no-fill included, adds one to bannerRetryCount before
     * loadNextBanner.
     */
    public void loadAdMobBanner(final LinearLayout adContr) {
        adContr.removeAllViews();
        if (adMobBanner != null) {
            adMobBanner.destroy();
        }
        adMobBanner = new AdView(this);
        AdSize adSize = new AdSize(320, 50);
        adMobBanner.setAdSize(adSize);
        adMobBanner.setAdUnitId(adMobBannerId);
        adContr.addView(adMobBanner);
        AdRequest adRequest;
        if (Global.nonPersonalizedAds) {
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, Global.getAdRequestExtras()).build();
        }
        else{
            adRequest = new AdRequest.Builder().build();
        }
        adMobBanner.loadAd(adRequest);
        adMobBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {

            }
            public void onAdFailedToLoad(LoadAdError adError) {
                ++bannerRetryCount;
                loadNextBanner(adContr);
            }
            public void onAdOpened() {
            }
            public void onAdClicked() { }
            public void onAdLeftApplication() {
            }
            public void onAdClosed() {
            }
        });
    }

    /**
     * Picks a sample size from the file size in units of 10000 bytes, using integer division. A
     * 3,000,000-byte file gives 300, which falls in the 250 to 1500 band and samples by 4; 600,000
     * bytes give 60 and a step of 2; up to 509,999 bytes give at most 50 and a full-size decode.
     * BitmapFactory rounds a step that is not a power of two down, so 12 decodes as 8.
     */
    public Bitmap decodeSampledBitmap(String path) {
        File photoFile = new File(path);
        // For a plain file getFolderSize returns its length.
        long length = getFolderSize(photoFile) / 10000;
        int inSampleSize = 1;
        if (length > 50) {
            if (length > 50 && length <= 250) {
                inSampleSize = 2;
            } else if (length > 250 && length < 1500) {
                inSampleSize = 4;
            } else if (length >= 1500 && length < 3000) {
                inSampleSize = 8;
            } else if (length >= 3000 && length < 4500) {
                inSampleSize = 12;
            } else if (length >= 4500) {
                inSampleSize = 16;
            }
        }
        return decodeSampled(path, inSampleSize);
    }

    /**
     * Decodes at the given sample size and rotates by the EXIF orientation. When EXIF cannot be
     * read or has no orientation, ORIENTATION_NORMAL is used and the bitmap is only copied.
     */
    public Bitmap decodeSampled(String path, int sampleSize) {
        BitmapFactory.Options bfOptions = new BitmapFactory.Options();
        bfOptions.inSampleSize = sampleSize;
        Bitmap bmp = BitmapFactory.decodeFile(path, bfOptions);
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        String orientString = exif != null ? exif.getAttribute(ExifInterface.TAG_ORIENTATION) : null;
        int orientation;
        if (orientString != null) {
            orientation = Integer.parseInt(orientString);
        } else {
            orientation = ExifInterface.ORIENTATION_NORMAL;
        }
        int rotationAngle = 0;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) rotationAngle = 90;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_180) rotationAngle = 180;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_270) rotationAngle = 270;
        Matrix matrix = new Matrix();
        matrix.postRotate(rotationAngle);
        return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
    }

    /**
     * Sums byte lengths with a breadth-first walk: a queue of directories is drained and each
     * child's length is added, with subdirectories queued for later. A directory's own entry
     * length is counted too. A null or missing file gives 0, and a plain file gives its length.
     */
    public long getFolderSize(File f) {
        if (f != null) {
            if (f.exists()) {
                long size = 0;
                if (f.isDirectory()) {
                    List<File> filesAndDirs = new LinkedList();
                    filesAndDirs.add(f);
                    while (!filesAndDirs.isEmpty()) {
                        File file = filesAndDirs.remove(0);
                        if (file.exists()) {
                            File[] files = file.listFiles();
                            if (files != null && files.length != 0) {
                                for (File child : files) {
                                    size += child.length();
                                    if (child.isDirectory()) {
                                        filesAndDirs.add(child);
                                    }
                                }
                            }
                        }
                    }
                    return size;
                }
                size = f.length();
                return size;
            }
        }
        return 0;
    }

    /**
     * Stores the tapped frame's name and encoded path in EditorState, then shows the frame from
     * workDir when a cached file of at least 1024 bytes exists and otherwise loads it through
     * loadFrameImage. savedFile is cleared because the composed image changed.
     */
    @Override
    public void onFrameClick(int position) {
        FrameItem item = frameItems.get(position);
        if (item != null) {
            EditorState.frameName= item.getFrameName();
            EditorState.encodedFramePath=item.getFramePath();
            canLeave=false;
            try {
                File path = new File(workDir + "/" + EditorState.frameName);
                if (!path.exists()) {
                    loadFrameImage(frameImage);
                } else if (path.length() / 1024 == 0) {
                    loadFrameImage(frameImage);
                } else {
                    String localPath = workDir + "/" + EditorState.frameName;
                    AppUtils.loadImage(context, AppUtils.placeholder, frameImage, localPath);
                }
                savedFile = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the index in EditorState and requests that font; loadGoogleFont applies it only if a
     * text sticker is current when it arrives.
     */
    @Override
    public void onFontClick(int position) {
        EditorState.fontIndex=position;
        loadGoogleFont(fontFamilies[position]);
    }

    /**
     * Selection changes the font only while a text sticker is current; the position must be a
     * valid index into fontFamilies, otherwise the exception is caught and printed.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            if (position >= 0) {
                if (stickerView.getCurrentSticker() instanceof TextSticker) {
                    EditorState.fontIndex=position;
                    loadGoogleFont(fontFamilies[position]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

}
