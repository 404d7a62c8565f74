/*
 * Runs a photo-frame editor: the user picks a frame image, adds picture stickers and text
 * stickers, sets the overlay's transparency, then captures the framed area as a JPEG and opens a
 * share screen. onCreate checks connectivity and either builds the editor in setupEditor or shows
 * a retry screen. Choices are kept in the static fields of EditorState, and other screens report
 * back through onActivityResult. Saving and leaving run through launchWithInterstitial, which
 * stores the next Intent in pendingIntent until an ad is shown or skipped and proceedAfterAd
 * launches it. Global.getDataStore() holds bannerNetwork and interstitialNetwork, which switch
 * between 1 for AdMob and 2 for Facebook after each load or show.
 */
package com.fenveno.photoframe.homeinterior;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;
import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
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

/**
 * The frame and font adapters call back into onFrameClick and onFontClick with the tapped
 * position. onItemSelected does the same job for a spinner-style font list.
 */
public class PhotoBackgroundActivity extends Activity 
						implements AdapterView.OnItemSelectedListener, FrameAdapter.OnFrameClickListener, FontAdapter.OnFontClickListener {
	
	  /**
	   * frame shows the chosen frame image. overlay is the image whose alpha seekOverlay controls.
	   */
	  FrameLayout cameraPreview;
		ImageView frame,overlay;

		/** Intent request code constants. */
		private static final int TEXT_EDITOR_REQUEST_CODE = 1;
		/**
		 * ConfirmLeaveBeforeSave returns this code with a "code" extra: "11" saves and shares,
		 * "12" finishes the activity.
		 */
		private static final int EXIT_REQUEST_CODE = 5;
		/**
		 * Created on first use by getFontHandler, shared by both font requests, and its looper is
		 * quit in onDestroy.
		 */
		private Handler handler = null;
		/**
		 * Static, so one reference is shared by every instance of this activity. Each time, it is
		 * set from the sticker that is selected at that moment.
		 */
		private static TextSticker selectedTextSticker;
		private StickerView stickerView;

		/**
		 * The sticker picker's result carries the chosen image file path in the "imgPath" extra.
		 */
		private static final int STICKER_REQUEST_CODE = 8;

		ViewGroup galleryLayout;

		/**
		 * Set by saveBitmap to the written JPEG and cleared in onFrameClick when a new frame is
		 * chosen.
		 */
		File savedFile;

		/**
		 * Built in setupEditor over frames. Each item is sized to a third of the screen width,
		 * with a little spacing.
		 */
		private RecyclerView.Adapter frameAdapter;
		private RecyclerView frameRecycler;
		
		private RecyclerView fontRecycler;

		private RecyclerView.Adapter fontAdapter;
		LinearLayout fontStyleLayout;
		private TextSticker textSticker;
		/**
		 * overlayText holds the text returned by AddTextActivity until loadFontAndAddText turns it
		 * into a sticker. activity and context both refer to this activity.
		 */
		String overlayText;Activity activity;Context context;
	    /**
	     * Looked up in fontNames with the index that the text editor returns.
	     */
	    String fontFamily;
		/**
		 * Loaded from R.array.family_names. EditorState.fontIndex is an index into this array.
		 */
		String[] fontNames;
	    SeekBar seekOverlay;

	    /**
	     * The last typeface the font provider delivered. It is kept even when no text sticker
	     * received it.
	     */
	    public Typeface typeface;	    
	    NetworkChecker networkChecker;
	    String appDirectory;

		/**
		 * Becomes true once a save has launched the share screen. While it is false, Back opens
		 * the confirmation screen instead of leaving.
		 */
		private boolean saveDone = false;
		private FirebaseAnalytics mFirebaseAnalytics;
		
		/**
		 * Indexed directly by the adapter position passed to onFrameClick.
		 */
		ArrayList<FrameItem> frames=null;
		/**
		 * Appended to each ad-unit resource string to form the key that AppUtils.resolveAdUnitId
		 * looks up, so each screen can map to its own unit.
		 */
		String screenTag="PhotoBackgroundActivity";
		String admobBannerId,admobInterstitialId;
		String fbBannerId,fbInterstitialId;
		private AdView adMobBanner = null;
	    private InterstitialAd adMobInterstitial = null;
		private com.facebook.ads.AdView fbBanner = null;
	    private com.facebook.ads.InterstitialAd fbInterstitial = null;
	    /**
	     * Set by launchWithInterstitial. A request code above zero makes proceedAfterAd start the
	     * Intent for a result.
	     */
	    Intent pendingIntent = null;
	    int pendingRequestCode=0;
	    /**
	     * finishAfterAd makes proceedAfterAd close this activity after launching. adReady is set
	     * by prepareInterstitial. adFailCount counts failed banner loads for loadBannerAd's retry
	     * limit.
	     */
	    Boolean finishAfterAd = false;Boolean adReady = true;int adFailCount=0;

	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	        // Any failure during setup is printed and sent to Crashlytics rather than thrown out
	        // of onCreate.
	        try {
	        	context=this;activity=this;
	    		saveDone=false;
	    		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
	    		networkChecker= new NetworkChecker(this);
	    		// Frames are cached under a dot-prefixed folder named after the current package,
	    		// inside Global.wallpapersPath. A frame is found there by its frame name.
	    		appDirectory =Global.wallpapersPath + "/." + EditorState.packageId;

	    		// With no connection the retry layout is shown instead. Its refresh button calls
	    		// setupEditor later, which replaces that layout.
	    		if (networkChecker.isConnected())  {setupEditor();}
	    		else {showNoInternet();}
	        }
	        catch (Exception ex)
	    	{
	    		ex.printStackTrace();
	    		FirebaseCrashlytics.getInstance().recordException(ex);

	    	}
	    }



		private void setupEditor()
	    {
	        try
	    	{

	    		setContentView(R.layout.activity_edit_bg);

				// Runs before EditorState.screenWidth is read for the sizes below.
				AppUtils.initScreenSize();

				frames= Global.database.getFrames(1, EditorState.packageId);

	    	 	ViewGroup.LayoutParams params;
	    		RelativeLayout image_layout = findViewById(R.id.galleryImageLayout);
	    		params = image_layout.getLayoutParams();

				// The photo area keeps a 1.6:1 width-to-height ratio. For a 1080 px wide screen
				// the height is (int)(1080 / 1.6) = 675 px.
				params.height=(int) (EditorState.screenWidth /1.6);
	    		image_layout.getLayoutParams().width=EditorState.screenWidth;
	    		image_layout.requestLayout();
				LinearLayout bannerLayout=findViewById(R.id.llAds);

				// Without an ad configuration, no banner or interstitial is requested and the
				// banner strip is hidden. Every later ad call depends on adConfig being present.
				if (Global.adConfig != null) {
					loadBannerFallback(bannerLayout);
					prepareInterstitial();
				}

					else {
				LinearLayout showBanner = findViewById(R.id.llShowBanner);
				showBanner.setVisibility(View.GONE);
			}
	    		stickerView = findViewById(R.id.sticker_view_new);

	    		Drawable closeDrawable = ContextCompat.getDrawable(this, R.drawable.sticker_ic_close_white_18dp);

	    		Drawable scaleDrawable = ContextCompat.getDrawable(this, R.drawable.sticker_ic_scale_white_18dp);
	    		Drawable flipDrawable = ContextCompat.getDrawable(this, R.drawable.sticker_ic_flip_white_18dp);

	    		// Each selected sticker gets delete, zoom and horizontal-flip handles. The second
	    		// constructor argument sets where each handle is placed.
	    		BitmapStickerIcon deleteIcon = new BitmapStickerIcon( closeDrawable, 0);
	    		deleteIcon.setIconEvent(new DeleteIconEvent());

	    		BitmapStickerIcon scaleIcon = new BitmapStickerIcon(scaleDrawable, 3);
	    		scaleIcon.setIconEvent(new ZoomIconEvent());

	    		BitmapStickerIcon flipIcon = new BitmapStickerIcon(flipDrawable, 1);
	    		flipIcon.setIconEvent(new com.xiaopo.flying.sticker.FlipHorizontallyEvent());

	    		stickerView.setIcons(Arrays.asList(deleteIcon,
	    				scaleIcon,flipIcon));

	    		// Fully transparent, so whatever lies beneath the sticker layer shows through.
	    		stickerView.setBackgroundColor(Color.TRANSPARENT);

	    		stickerView.setLocked(false);

	    		stickerView.setConstrained(true);

	    		// hideEditors locks the sticker view while saving, and any touch unlocks it again.
	    		// Returning false leaves the touch for StickerView's own handling, so dragging and
	    		// the handles keep working.
	    		stickerView.setOnTouchListener(new View.OnTouchListener() {

	    			@Override
	    			public boolean onTouch(View v, MotionEvent event) {
	    				stickerView.setLocked(false);
	    				return false;
	    			}
	    		});

	    		findViewById(R.id.emoji_smily).setOnClickListener(new View.OnClickListener() {

	    			@Override
	    			public void onClick(View v) {


	    				try
	    				{
	    					// A new sticker is an unsaved change, so Back goes back to asking for
	    					// confirmation.
	    					saveDone=false;
	        				Intent i=new Intent(getApplicationContext(), com.fenveno.photoframe.homeinterior.SelectStickerPackActivity.class);
		        			startActivityForResult(i, STICKER_REQUEST_CODE);
		        			overridePendingTransition( android.R.anim.fade_in, android.R.anim.fade_out);
	    				}
	    				catch (Exception ex)
	    				{
	    					ex.printStackTrace();
	    				}
	    			}
	    		});



	    		galleryLayout = findViewById(R.id.galleryImageLayout);


	    		cameraPreview = findViewById(R.id.camera_preview1);

	    		frame = findViewById(R.id.imgFrames);
	    		overlay = findViewById(R.id.imgOverlay);

	    		fontStyleLayout = findViewById(R.id.llFontStyle);
	    		seekOverlay = findViewById(R.id.seekOverlay);

	    		fontStyleLayout.setVisibility(View.GONE);
	    		seekOverlay.setVisibility(View.GONE);
	    		seekOverlay.setProgress(0);

	    		seekOverlay.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
	    			{
	    	            @Override
	    	            public void onProgressChanged(SeekBar seb, int prog, boolean fromUser)
	    	            {
	    					// Progress 0 or 1 gives alpha 0.1, so the overlay never becomes fully
	    					// invisible. Higher values map to progress/10: for example, 5 gives
	    					// 0.5 and 10 gives 1.0.
	    					float curAlpha=0.1f;
	    					if(prog>1)
	    					{
	    						curAlpha=(float)((double)prog/10);
	    					}
	    					try
	    					{
	    						overlay.setAlpha(curAlpha);
	    					}
	    					catch (Exception ex)
	    					{
	    						ex.printStackTrace();
	    					}
	    	            }

	    				@Override
	    	            public void onStartTrackingTouch(SeekBar seb)
	    				{

	    				}
	    				@Override
	    	            public void onStopTrackingTouch(SeekBar seb)
	    				{}
	    	        });




	    		// When the editor opens with a frame already chosen, that frame is shown again,
	    		// from the cache when possible.
	    		if(EditorState.frameName!=null) {

					File frameFile = new File(appDirectory, EditorState.frameName);

					// missing or empty local copy: load it from the remote source
					if (!frameFile.exists())
					{
						loadFrameImage(frame);

					} else {
						long length = frameFile.length();
						// The size is in whole KiB, so a file under 1024 bytes (for example 800
						// bytes, where 800 / 1024 = 0) is treated like a missing file and
						// downloaded again.
						int size = (int) (length / 1024);

						if (size == 0) {
							loadFrameImage(frame);
					} else {

							String screenFramePath = appDirectory + "/" + EditorState.frameName;
							AppUtils.loadImage(context, AppUtils.placeholder, frame, screenFramePath);
							}
					}
				}

	    		frameRecycler = findViewById(R.id.rvFrame);
	    		frameRecycler.setHasFixedSize(true);

	    		frameRecycler.setItemAnimator(new DefaultItemAnimator());

	    		// Three columns. On a 1080 px screen each item is (int)(1080 / 3.2) = 337 px,
	    		// which leaves spare width between the cells.
	    		GridLayoutManager frameLayoutManager = new GridLayoutManager(context, 3);
                frameRecycler.setLayoutManager(frameLayoutManager);
				int frameItemSize=(int)(EditorState.screenWidth/3.2);
	    		frameAdapter = new FrameAdapter(frames, this,frameItemSize,1,this);
			    frameRecycler.setAdapter(frameAdapter);

	    		// Get fonts
			    fontNames  = getResources().getStringArray(R.array.family_names);

	    		// Init font selection RecycelrView

	    		fontRecycler = findViewById(R.id.rvFont);
	    		fontRecycler.setHasFixedSize(true);

	    		fontRecycler.setItemAnimator(new DefaultItemAnimator());

	    		// A four-column GridLayoutManager. It is held as a LinearLayoutManager, its
	    		// superclass, and set to scroll vertically.
	    		LinearLayoutManager fontLayoutManager = new GridLayoutManager(context, 4);
				fontLayoutManager.setOrientation(RecyclerView.VERTICAL);
				fontRecycler.setLayoutManager(fontLayoutManager);

				// On a 1080 px screen each font cell is (int)(1080 / 4.2) = 257 px.
				int adapterWidth=(int)(EditorState.screenWidth/4.2);

				fontAdapter = new FontAdapter(fontNames, context,0,adapterWidth,this);
				fontRecycler.setAdapter(fontAdapter);

				// Brings the last-used font into view. onResume repeats this after checking that
				// the index is in range.
				fontRecycler.scrollToPosition(EditorState.fontIndex);

				findViewById(R.id.btnTextAdd).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						saveDone=false;

						Intent i=new Intent(PhotoBackgroundActivity.this, AddTextActivity.class);
						startActivityForResult(i, TEXT_EDITOR_REQUEST_CODE);
						overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					}
				});

				// Changing the color only applies to a text sticker. If a picture sticker or
				// nothing is selected, the user gets a toast instead.
				findViewById(R.id.btnTextColor).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						Object obj = stickerView.getCurrentSticker();
						if (obj instanceof TextSticker) {
							selectedTextSticker = (TextSticker) stickerView.getCurrentSticker();
							showColorPicker();
						}
						else{
							ToastHelper.showToast(activity,getResources().getString(R.string.msg_select_text));
								}
					}
				});
				// Toggles the bottom panel between the overlay-alpha seek bar and the frame grid.
				// Only one of the two is visible at a time.
				findViewById(R.id.actionBG).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						try
						{
							if(seekOverlay.getVisibility()==View.VISIBLE)
							{
								frameRecycler.setVisibility(View.VISIBLE);
								seekOverlay.setVisibility(View.GONE);
							}
							else
							{
								seekOverlay.setVisibility(View.VISIBLE);
								frameRecycler.setVisibility(View.GONE);
							}
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}
					}
				});
				// Opens the font grid for the selected text sticker and hides the frame grid and
				// the seek bar.
				findViewById(R.id.btnFontStyle).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						Object obj = stickerView.getCurrentSticker();
						if (obj instanceof TextSticker) {
							selectedTextSticker = (TextSticker) stickerView.getCurrentSticker();
							if (fontStyleLayout != null) {
								fontStyleLayout.setVisibility(View.VISIBLE);
							}
							if (frameRecycler != null) {
								frameRecycler.setVisibility(View.GONE);
							}
							if (seekOverlay != null) {
								seekOverlay.setVisibility(View.GONE);
							}
						}
						else{
							ToastHelper.showToast(activity,getResources().getString(R.string.msg_select_text));
						}
					}
				});
				// Saving needs a connection, because the flow that follows may show an
				// interstitial.
				findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						try
						{
							if (networkChecker.isConnected()) {
								saveAndShare();
							}
							else{
								ToastHelper.showToast(activity,getResources().getString(R.string.no_internet));
							}
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}
					}
				});

	    	}
	    	catch (Exception ex)
	    	{
	    		FirebaseCrashlytics.getInstance().recordException(ex);

	    		ex.printStackTrace();
	    	}

      }

/**
 * Shows the frame from its remote URL and at the same time downloads it into appDirectory under
 * its frame name, so the next time it can be loaded from the local file. It does nothing when no
 * frame name is set.
 */
private void loadFrameImage(ImageView img)
{
	try
	{
		if (EditorState.frameName != null) {

				String enc = EditorState.encodedFramePath;
				// The frame's path is stored in encoded form. It is decrypted and trimmed, then
				// appended to Global.decodedKey and Global.folderName to make the full URL.
				String decryptedPath = new String(Global.cipher.decrypt(enc));
				String frameUrl = Global.decodedKey + Global.folderName + decryptedPath.trim();

				String name = EditorState.frameName;

				AppUtils.loadImage(context, AppUtils.placeholder, img, frameUrl);
				File fileToSave = new File(appDirectory + "/" + name);

				AppUtils.downloadImage(context, name, fileToSave, frameUrl);

		}
	}
	catch (Exception ex)
	{
		ex.printStackTrace();
	}
}

	    /**
	     * Asks the Google Play services font provider for the named family. When the typeface
	     * arrives, it is applied to whichever text sticker is selected at that moment. If none is
	     * selected, the typeface is only stored in the typeface field.
	     */
	    private void applyFont(String fontN) {
			String query =
					new FontQueryBuilder(fontN).build();

			FontsContractCompat.requestFont(this,
					new FontRequest("com.google.android.gms.fonts", "com.google.android.gms", query, R.array.com_google_android_gms_fonts_certs),
					new FontsContractCompat.FontRequestCallback() {
						@Override
						public void onTypefaceRequestFailed(int reason) {
							ToastHelper.showToast(activity, getString(R.string.request_failed, reason));
						}

						@Override
						public void onTypefaceRetrieved(Typeface font) {
							typeface = font;

							if (stickerView.getCurrentSticker() instanceof TextSticker){
								selectedTextSticker = (TextSticker) stickerView.getCurrentSticker();

								selectedTextSticker.setTypeface(typeface);
								// replace swaps the edited sticker back into StickerView, and
								// invalidate redraws it with the new typeface.
								stickerView.replace(selectedTextSticker);
								stickerView.invalidate();
							}
						}
					},
					getFontHandler());
	    }


	    /**
	     * Creates one background thread named "fonts" the first time it is called and returns the
	     * same handler afterwards. This keeps repeated font requests on one thread instead of
	     * starting a new thread each time.
	     */
	    private Handler getFontHandler() {
			if (handler == null) {
				HandlerThread handlerThread = new HandlerThread("fonts");
				handlerThread.start();
				handler = new Handler(handlerThread.getLooper());
			}
			return handler;
		}



	    private void saveAndShare() {

				try
				{
					// The analytics event is sent in its own try block, so a logging failure
					// cannot stop the save.
					Bundle params = new Bundle();
					params.putString("frm_name", "N_"+EditorState.frameName);
					params.putString("frm_id", "I_"+EditorState.frameId);
					params.putString("pkg_title", "PT "+EditorState.packageTitle);
					params.putString("type", "BG");
					mFirebaseAnalytics.logEvent("selected_bg", params);

				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}

	    		// The editing panels are hidden and the stickers locked before capturing, so that
	    		// galleryLayout is drawn without the editing state.
	    		hideEditors();

	    		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
					.format(new Date());

	    		// The file name is a timestamp to the second followed by "_FFS.jpg".
	    		String imageName = timeStamp + "_" + "FFS" + ".jpg";

				// On Android 10 and later the bitmap goes through AppUtils.saveToGallery, and the
				// share screen receives only the file name. Older versions write the file directly
				// in saveBitmap, which passes the full path.
				if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.Q)
				{
					Bitmap bitmap = AppUtils.captureView(galleryLayout);
					AppUtils.saveToGallery(context,activity,bitmap,imageName);
					Intent i = new Intent(getApplicationContext(),
							PhotoShareActivity.class);
					i.putExtra("filename", imageName);
					i.putExtra("chooseType", 1);
					if (networkChecker.isConnected()) {
						if (Global.adConfig != null) {
							saveDone = true;
							// Request code 0 with finishActivity false makes proceedAfterAd take
							// its plain startActivity branch. saveDone is set first, so Back after
							// returning from sharing leaves without asking.
							launchWithInterstitial(i, 0, false);
						}
						else {
							startActivity(i);
							saveDone=true;

						}
					} else {
						startActivity(i);
						saveDone=true;
					}

				}
				else {
					Bitmap toSave = AppUtils.captureView(galleryLayout);
					saveBitmap(toSave, imageName);
				}
	    }

	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	       
	    	      if (requestCode == TEXT_EDITOR_REQUEST_CODE && resultCode == RESULT_OK)
	    	      {
	  			  try
					{
					  // fontIndex is stored in EditorState so the font grid and onResume can
					  // scroll to it. An index outside fontNames throws here, is caught, and no
					  // text is added.
					  overlayText = data.getStringExtra("text");
					  EditorState.fontIndex= data.getExtras().getInt("textTypeface");
					  fontFamily=fontNames[EditorState.fontIndex];
		      	      EditorState.textColor = data.getExtras().getInt("textColor");
		      	      // The sticker is created later, only once the font request succeeds.
		      	      loadFontAndAddText();
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
	    	      }

	    	      // Any "code" value other than "11" or "12" leaves the editor open.
	    	      if (requestCode == EXIT_REQUEST_CODE && resultCode == RESULT_OK) {

	    	        	String message=data.getStringExtra("code");

	    	        	if (message.equals("11")) {
	    	        		try
	    	        		{
	    	        		if (networkChecker.isConnected()) {
	    	        			saveAndShare();
							}
							else{

								ToastHelper.showToast(activity,getResources().getString(R.string.no_internet));
							}
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}
	    					}
	    	        	else if (message.equals("12")) {
	    	        		finish();

	    	        	}}
	    	        if (requestCode == STICKER_REQUEST_CODE && resultCode == RESULT_OK) {

	    	        	 try{
	    	        		 	String imagePath = data.getStringExtra("imgPath");
	    	        		 	if (imagePath != null) {
	  								// The chosen image file becomes a new picture sticker. It is
	  								// added unlocked and can be edited at once.
	  								Drawable d = Drawable.createFromPath(imagePath);
	  								stickerView.addSticker(new DrawableSticker(d));
	  							}

	    	        		 	}
	    	        		 	catch (Exception ex)
	    	    		    	{
	    	    		    		ex.printStackTrace();
	    	    		    		FirebaseCrashlytics.getInstance().recordException(ex);
	    	    		    	}

	                }
				
	    	        // The superclass is called last, after all three request codes have been
	    	        // checked.
	    	        super.onActivityResult(requestCode, resultCode, data);
	    	    }
	   

	    /**
	     * Until a save completes, Back opens a confirmation screen whose answer arrives in
	     * onActivityResult under EXIT_REQUEST_CODE. Choosing a frame, opening the sticker picker or
	     * adding text sets saveDone back to false.
	     */
	    @Override
	    public void onBackPressed() {

	    	// saveDone is false from the start until a save completes, so the first Back press
	    	// always asks.
	    	if(saveDone==false)
	    	{
	    	 	Intent intent = new Intent(this,ConfirmLeaveBeforeSave.class);
	    		startActivityForResult(intent, EXIT_REQUEST_CODE);
	    		try
		    	{
	    			overridePendingTransition( android.R.anim.fade_in, android.R.anim.fade_out);
	    		}
	    	 	catch (Exception ex)
				{
					ex.printStackTrace();
				}
	    	}else{
				super.onBackPressed();
				try
				{
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}

	    }


/**
 * Releases the ad views and the font thread. The Facebook ads are also set to null.
 */
@Override
public void onDestroy()
{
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
	if (handler != null) {
		// Quitting the looper ends the "fonts" HandlerThread. A font result that arrives after
		// this has nowhere to run.
		handler.getLooper().quit();
	}

	super.onDestroy();
}
@Override
public void onPause()
	{
		if (adMobBanner != null) {
			adMobBanner.pause();
		}

		super.onPause();
	}

@Override
public void onResume() {
// The AdMob banner was paused in onPause, so it is resumed here.
if(adMobBanner!=null){ adMobBanner.resume();}

	// Scrolls back to the chosen font only when the index is inside the array. This avoids an
	// out-of-range scroll after fontIndex changes.
	if ((fontRecycler != null) && (fontNames!=null) &&  (fontNames.length > EditorState.fontIndex)) {
		fontRecycler.scrollToPosition(EditorState.fontIndex);
	}
	super.onResume();
	
}


// save bitmap to specified location
private void saveBitmap(Bitmap b, String strFileName) {

		try {

		// The file goes into the app_path folder under external storage. If that folder does not
		// exist, writing fails with an IOException that is caught below, and the share screen is
		// not opened.
		String path = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_path) + "/" + strFileName;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The image is compressed to JPEG at quality 100 in memory first, then written to the file
		// in one go.
		b.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		savedFile = new File(path);
		// A scan is requested here, and the broadcast below asks again after the bytes have been
		// written.
		scanMediaFile(savedFile);
		// createNewFile returns false when the file already exists. FileOutputStream still
		// overwrites it from the start.
		savedFile.createNewFile();
		FileOutputStream fo;
		fo = new FileOutputStream(savedFile);
		fo.write(bytes.toByteArray());
		fo.close();

		Intent bCast = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		bCast.setData(Uri.fromFile(savedFile));
		sendBroadcast(bCast);

		ToastHelper.showToast(activity,getResources().getString(R.string.msg_photo_saved));

			Intent i = new Intent(getApplicationContext(),
					PhotoShareActivity.class);
			// Here the share screen receives the absolute path, not just the file name.
			i.putExtra("filename", path);
			i.putExtra("choice", 1);

			if (networkChecker.isConnected()) {
				if (Global.adConfig != null) {
					saveDone = true;
					launchWithInterstitial(i, 0, false);
				}
				else {
					startActivity(i);
					saveDone=true;
				}

			} else {
				startActivity(i);
				saveDone=true;
			}


	}

		    	catch (IOException e) {
					e.printStackTrace();
					FirebaseCrashlytics.getInstance().recordException(e);
				}
			catch (Exception ex)
		    	{
		    		ex.printStackTrace();
		    		FirebaseCrashlytics.getInstance().recordException(ex);
		    	}
	}


 /**
  * A null MIME type lets the scanner work the type out from the file extension. Nothing is done
  * when the scan completes.
  */
 private void scanMediaFile(File photo) {
		MediaScannerConnection.scanFile(this, new String[]{photo.toString()}, null, new MediaScannerConnection.OnScanCompletedListener()
		{
			@Override
			public void onScanCompleted(String path, Uri uri)
			{
			}
		});
	}





	    /**
	     * Each view is null-checked, so this is harmless if setupEditor never bound them. Locking
	     * the stickers stops them moving until the next touch unlocks them.
	     */
	    private void hideEditors() {
	    	        if (frameRecycler != null) {
	    	        	frameRecycler.setVisibility(View.GONE);
	    	        }
	    	        if (fontStyleLayout != null) {
	    	        	fontStyleLayout.setVisibility(View.GONE);
	    	        }
	    	        if (seekOverlay != null) {
	    	        	seekOverlay.setVisibility(View.GONE);
	    	        }
	    	        if (stickerView != null) {
	    	        	stickerView.setLocked(true);
	    	        }
	    }


	/**
	 * Replaces the content with the retry layout. Refresh only builds the editor if a connection
	 * is present; otherwise the tap does nothing.
	 */
	private void showNoInternet(){
	    		
	    	  	setContentView(R.layout.activity_no_internet);

	            findViewById(R.id.btnRefresh).setOnClickListener(new View.OnClickListener()
				{

	   				@Override
	   				public void onClick(View v) {


	   					if (networkChecker.isConnected())  {
	   						setupEditor();
	   					}
	   				}
	   			});

	        	findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener()
				{

		   				@Override
		   				public void onClick(View v) {

		   					// saveDone is still false here, so Back from this screen also opens
		   					// the leave confirmation.
		   					onBackPressed();
		   				}
		   			});
	            	   
	    	
	    }

	     

	    @Override
	    public void onFontClick(final int position) {
	    	// The index is stored before the font arrives, so the grid keeps the user's choice
	    	// even if the request fails.
	    	EditorState.fontIndex =position;
	    applyFont(fontNames[position]);


	    }

	    /**
	     * Applies a font only while a text sticker is selected. The position is used directly as
	     * an index into fontNames.
	     */
	    @Override
	    public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {

	    	
			try {
				if (position >= 0) {
					Object obj = stickerView.getCurrentSticker();
					if (obj instanceof TextSticker) {
						EditorState.fontIndex =position;
						applyFont(fontNames[position]);
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
	    }

	    @Override
	    public void onNothingSelected(AdapterView<?> parent) {
	    	
	    }
	    
	    /**
	     * Starts at the last chosen text color. It shows a flower wheel with 8 density steps and
	     * only a lightness slider. The empty onColorSelected means nothing changes while the user
	     * browses; the color is applied only on OK.
	     */
	    public void showColorPicker() {
	    	ColorPickerDialogBuilder
	            .with(this)
	            .setTitle(getResources().getString(R.string.title_font_color))
	            .initialColor(EditorState.textColor)
	         
	            .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
	            .lightnessSliderOnly()
	            .density(8)
	            .setOnColorSelectedListener(new OnColorSelectedListener()
				{
	                @Override
	                public void onColorSelected(int selectedColor)
					{
	            					
	                }
	            })
	            .setPositiveButton(getResources().getString(R.string.action_ok), new ColorPickerClickListener()
				{
	                @Override
	                public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) 
					{
	                	try
						{
							// A solid color clears textGradient so it no longer overrides the color,
							// both on this sticker and for text added later.
							EditorState.textColor=selectedColor;
							
		                	Object obj = stickerView.getCurrentSticker();
		    				if (obj instanceof TextSticker) {
		  	            		selectedTextSticker = (TextSticker) stickerView.getCurrentSticker();
		  	            		
		  	            		selectedTextSticker.setTextColor(selectedColor);
		  	            		EditorState.textGradient=null;
		  	            		selectedTextSticker.setShader(EditorState.textGradient);
		  	            		stickerView.replace(selectedTextSticker);
		  	            		stickerView.invalidate();
		  	            		
		  	            	}
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}
	                }
	            })
	            .setNegativeButton(getResources().getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {

	                }
	            })
	            .build()
	            .show();}

	   


	@Override
	public void onFrameClick(int position) {

		// The position comes straight from the frame adapter and indexes the same list that
		// adapter was built with.
		FrameItem selection=frames.get(position);
		if (selection != null) {

			// Both the name and the encoded path are needed. The name is used for the cache file,
			// and the path for the download URL in loadFrameImage.
			EditorState.frameName = selection.getFrameName();
			EditorState.encodedFramePath = selection.getFramePath();

			// A new frame is an unsaved change.
			saveDone=false;

			try {
				File loadFile = new File(appDirectory + "/" + EditorState.frameName);

				if (!loadFile.exists()) {
					loadFrameImage(frame);

				} else {

					// The same check as in setupEditor: a cached file under 1 KiB is downloaded
					// again instead of being shown.
					long length = loadFile.length();
					int size = (int) (length / 1024);
					if (size == 0) {
						loadFrameImage(frame);
					} else {
						String screenFramePath = appDirectory + "/" + EditorState.frameName;
						AppUtils.loadImage(context, AppUtils.placeholder, frame, screenFramePath);
					}
				}
				savedFile = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}


		}
	}



	/**
	 * Builds a new text sticker from the text editor's result once the font is available.
	 * textGradient, when set, takes precedence over textColor. The sticker is added only when the font
	 * arrives; on failure the user gets a toast and no text.
	 */
	private void loadFontAndAddText() {
		String query =
				new FontQueryBuilder(fontFamily).build();

		FontsContractCompat.requestFont(this,
				new FontRequest("com.google.android.gms.fonts", "com.google.android.gms", query, R.array.com_google_android_gms_fonts_certs),
				new FontsContractCompat.FontRequestCallback() {
					@Override
					public void onTypefaceRequestFailed(int reason) {
						ToastHelper.showToast(activity, getString(R.string.request_failed, reason));
					}

					@Override
					public void onTypefaceRetrieved(Typeface font) {
						typeface = font;

						// Each result builds a new sticker, so earlier text stickers stay on the
						// canvas.
						textSticker = new TextSticker(PhotoBackgroundActivity.this);

						// The transparent background drawable sets the sticker's box; the text is
						// drawn inside it.
						textSticker.setDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.sticker_transparent_background));
						textSticker.setText(overlayText);
						textSticker.setTypeface(typeface);

						textSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
						if(EditorState.textGradient!=null)
						{
							textSticker.setShader(EditorState.textGradient);
						}

						else
						{textSticker.setTextColor(EditorState.textColor);}

						// resizeText runs after the text, typeface and alignment are set, so the
						// text is sized using all of them.
						textSticker.resizeText();
						stickerView.addSticker(textSticker);

					}
				},
				getFontHandler());
	}


	/**
	 * The retry path, called from the banner failure listeners. It tries whichever network
	 * bannerNetwork names and, when the other network is enabled, flips bannerNetwork straight
	 * after starting the load. The next retry therefore uses the other network. Once adFailCount
	 * reaches the configured maximum, the count is reset and no load is started, which ends the
	 * chain. For example, with a maximum of 3, failures raise the count to 1, 2 and 3, and the
	 * fourth call stops.
	 */
	public void loadBannerAd(LinearLayout bannerLayout) {
		try
		{
			if (networkChecker.isConnected()) {

				// give up after too many failed banner loads
				if (adFailCount >= Global.adConfig.getMaxBannerRetries()) {
					adFailCount = 0;
				} else {

					if (Global.getDataStore().bannerNetwork == 1 && Global.adConfig.isAdmobBannerEnabled() && Global.adConfig.isAdmobEnabled()) {
						String id = getResources().getString(R.string.admob_banner) + screenTag;
						admobBannerId = AppUtils.resolveAdUnitId(id);

						if (admobBannerId != "") {
							// The retry path uses a fixed 320x50 AdMob banner, while the first
							// load uses the adaptive size.
							loadAdMobBanner(bannerLayout);
						}
						if (Global.getDataStore().bannerNetwork == 1 && Global.adConfig.isFacebookBannerEnabled() && Global.adConfig.isFacebookEnabled()) {
							Global.getDataStore().bannerNetwork = 2;
						}
					} else if (Global.getDataStore().bannerNetwork == 2 && Global.adConfig.isFacebookBannerEnabled() && Global.adConfig.isFacebookEnabled()) {
						String id = getResources().getString(R.string.fb_banner) + screenTag;
						fbBannerId = AppUtils.resolveAdUnitId(id);

						if (fbBannerId != "") {

							loadFacebookBanner(bannerLayout);
						}
						if (Global.getDataStore().bannerNetwork == 2 && Global.adConfig.isAdmobBannerEnabled() && Global.adConfig.isAdmobEnabled()) {
							Global.getDataStore().bannerNetwork = 1;
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}


	/**
	 * Stores the destination first, so that every outcome, whether an ad is shown, skipped or
	 * fails, ends in proceedAfterAd with the same Intent. An ad is tried only when a network's
	 * interstitial is enabled and prepareInterstitial left adReady true. Global.adConfig must not
	 * be null when this is called.
	 */
	public void launchWithInterstitial(Intent intent, int requestCode, boolean finishActivity){
		try {

			pendingIntent= intent;
			pendingRequestCode = requestCode;
			finishAfterAd = finishActivity;

			if (networkChecker.isConnected()) {
				if ((Global.adConfig.isFacebookEnabled() && Global.adConfig.isFacebookInterstitialEnabled()) || (Global.adConfig.isAdmobEnabled() && Global.adConfig.isAdmobInterstitialEnabled())) {
					if (adReady) {
						new AdDelayTask().execute();
					} else {
						proceedAfterAd();
					}
				} else {
					proceedAfterAd();
				}
			} else {
				proceedAfterAd();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}


	// shows a short progress dialog before the interstitial is displayed
	private class AdDelayTask extends AsyncTask<Void, Void, Void> {

		/**
		 * The dialog is created when the task object is built, using this activity as context.
		 */
		ProgressDialog progressDialog = new ProgressDialog(context);

		@Override
		protected Void doInBackground(Void... arg0) {

			try {
				// Keeps the "loading ad" dialog up for one second before the interstitial is
				// shown.
				Thread.sleep(1000);
			} catch (Exception e) {

				e.printStackTrace();

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {

				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				// onPostExecute runs on the main thread, so the ad is shown from the UI thread.
				showInterstitial();


			} catch (Exception e) {

				e.printStackTrace();

			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {

				if (progressDialog != null) {
					progressDialog.setMessage(getResources().getString(R.string.msg_ads));
					// It cannot be cancelled, so the one-second delay always runs to the end.
					progressDialog.setCancelable(false);
					progressDialog.show();
				}

			} catch (Exception e) {
				e.printStackTrace();

			}
		}

	}




	/**
	 * The first banner load, called from setupEditor. It uses AdMob's adaptive size and does not
	 * check adFailCount. Failures then go through loadBannerAd, which does count them.
	 * bannerNetwork is flipped here in the same way.
	 */
	public void loadBannerFallback(LinearLayout bannerLayout) {
		try
		{
			if (networkChecker.isConnected()) {

					if (Global.getDataStore().bannerNetwork == 1 && Global.adConfig.isAdmobBannerEnabled() && Global.adConfig.isAdmobEnabled()) {
						String id = getResources().getString(R.string.admob_banner) + screenTag;
						admobBannerId = AppUtils.resolveAdUnitId(id);

						if (admobBannerId != "") {
							loadAdMobAdaptiveBanner(bannerLayout);
						}
						if (Global.getDataStore().bannerNetwork == 1 && Global.adConfig.isFacebookBannerEnabled() && Global.adConfig.isFacebookEnabled()) {
							Global.getDataStore().bannerNetwork = 2;
						}
					} else if (Global.getDataStore().bannerNetwork == 2 && Global.adConfig.isFacebookBannerEnabled() && Global.adConfig.isFacebookEnabled()) {
						String id = getResources().getString(R.string.fb_banner) + screenTag;
						fbBannerId = AppUtils.resolveAdUnitId(id);

						if (fbBannerId != "") {

							loadFacebookBanner(bannerLayout);
						}
						if (Global.getDataStore().bannerNetwork == 2 && Global.adConfig.isAdmobBannerEnabled() && Global.adConfig.isAdmobEnabled()) {
							Global.getDataStore().bannerNetwork = 1;
						}
					}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Clears the container and destroys the old AdMob view before making a new one, so only one
	 * banner is attached at a time.
	 */
	public void loadAdMobBanner(LinearLayout bannerLayout) {

		bannerLayout.removeAllViews();
		if (adMobBanner != null) {
			adMobBanner.destroy();
		}
		adMobBanner = new com.google.android.gms.ads.AdView(PhotoBackgroundActivity.this);
		AdSize adSize = new AdSize(320, 50);
		adMobBanner.setAdSize(adSize);

		adMobBanner.setAdUnitId(admobBannerId);

		bannerLayout.addView(adMobBanner);
		com.google.android.gms.ads.AdRequest adRequest;

		if (Global.nonPersonalizedAds) {
			Bundle extras = Global.getAdRequestExtras();
			adRequest = new AdRequest.Builder()
					.addNetworkExtrasBundle(AdMobAdapter.class, extras)
					.build();
		} else {
			adRequest = new AdRequest.Builder()
					.build();
		}

		adMobBanner.loadAd(adRequest);

		// The listener is attached after loadAd is called. Every failure adds to adFailCount and
		// retries through loadBannerAd.
		adMobBanner.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
			}

			@Override
			public void onAdFailedToLoad(LoadAdError error) {
				adFailCount++;
				loadBannerAd(bannerLayout);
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
	 * Same as loadAdMobBanner, but the size comes from getAdBannerSize, so the banner fits the
	 * current screen width.
	 */
	public void loadAdMobAdaptiveBanner(LinearLayout bannerLayout) {

		bannerLayout.removeAllViews();
		if (adMobBanner != null) {
			adMobBanner.destroy();
		}
		adMobBanner = new com.google.android.gms.ads.AdView(context);
		AdSize adSize = getAdBannerSize();
		adMobBanner.setAdSize(adSize);

		adMobBanner.setAdUnitId(admobBannerId);

		bannerLayout.addView(adMobBanner);
		com.google.android.gms.ads.AdRequest adRequest;

		if (Global.nonPersonalizedAds) {
			Bundle extras = Global.getAdRequestExtras();
			adRequest = new AdRequest.Builder()
					.addNetworkExtrasBundle(AdMobAdapter.class, extras)
					.build();
		} else {
			adRequest = new AdRequest.Builder()
					.build();
		}

		adMobBanner.loadAd(adRequest);

		adMobBanner.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
			}

			@Override
			public void onAdFailedToLoad(LoadAdError error) {
				// A no-fill error goes through the counted retry path. Any other error is counted
				// first, then goes the same way.
				if (error.getCode() == AdRequest.ERROR_CODE_NO_FILL) {
					loadBannerAd(bannerLayout);
				}
				else {
					adFailCount++;
					loadBannerAd(bannerLayout);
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
	 * Clears the container and replaces any earlier Facebook banner. A load error is counted and
	 * retried through loadBannerAd, which may switch to AdMob.
	 */
	public void loadFacebookBanner(LinearLayout bannerLayout) {

		
	     bannerLayout.removeAllViews();
	     if (fbBanner != null) {
	         fbBanner.destroy();
	     }
	     // Global.isTablet selects the 90 dp tall Facebook banner; otherwise it is 50 dp.
	     if(Global.isTablet){ fbBanner = new com.facebook.ads.AdView(context, fbBannerId, com.facebook.ads.AdSize.BANNER_HEIGHT_90); }
	     else {
	    	 fbBanner = new com.facebook.ads.AdView(context,fbBannerId, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
	     }
	     
	     bannerLayout.addView(fbBanner);

		com.facebook.ads.AdListener listener = new com.facebook.ads.AdListener() {
	         @Override
	         public void onError(Ad ad, AdError error) {
				 adFailCount++;
	             loadBannerAd(bannerLayout);
	         }

	         @Override
	         public void onAdLoaded(Ad ad) {
	         }

	         @Override
	         public void onAdClicked(Ad ad) {}

	         @Override
	         public void onLoggingImpression(Ad ad) {}
	       };

	       com.facebook.ads.AdView.AdViewLoadConfig loadAdConfig = fbBanner.buildLoadAdConfig().withAdListener(listener).build();

	       fbBanner.loadAd(loadAdConfig);

	}


	/**
	 * Preloads an AdMob interstitial with the id that prepareInterstitial resolved. If the load
	 * fails, proceedAfterAd runs. When nothing is pending, this does nothing.
	 */
	public void loadAdMobInterstitial() {
		adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(PhotoBackgroundActivity.this);

		adMobInterstitial.setAdUnitId(admobInterstitialId);

		com.google.android.gms.ads.AdRequest adRequest;

		if (Global.nonPersonalizedAds) {
			Bundle extras = Global.getAdRequestExtras();
			adRequest = new AdRequest.Builder()
					.addNetworkExtrasBundle(AdMobAdapter.class, extras)

					.build();
		} else {
			adRequest = new AdRequest.Builder()

					.build();
		}

		adMobInterstitial.loadAd(adRequest);

		adMobInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {

			@Override
			public void onAdLoaded() {
			}

			@Override
			public void onAdFailedToLoad(LoadAdError error) {
				proceedAfterAd();
			}

			@Override
			public void onAdOpened() {
			}

			@Override
			public void onAdClosed() {
				// Loads the next interstitial before moving on.
				prepareInterstitial();
				proceedAfterAd();
			}

			@Override
			public void onAdLeftApplication() {
			}

		});
	}

	
	/**
	 * Loads an interstitial from the network selected by interstitialNetwork, 1 for AdMob and 2
	 * for Facebook. The lookup key passed to AppUtils.resolveAdUnitId is the resource string followed by
	 * screenTag. If neither branch matches, adReady keeps its previous value.
	 */
	public void prepareInterstitial()
	{
		// The AdMob branch is tried first, and only when interstitialNetwork is 1. An unresolved
		// id marks adReady false, and launchWithInterstitial then skips straight to
		// proceedAfterAd.
		if(Global.adConfig.isAdmobInterstitialEnabled() && Global.getDataStore().interstitialNetwork==1 && Global.adConfig.isAdmobEnabled())
          {
          	String id=getResources().getString(R.string.admob_inter) + screenTag;
          	admobInterstitialId = AppUtils.resolveAdUnitId(id);


          	if(admobInterstitialId !="")          	{
				loadAdMobInterstitial();
				adReady = true;
          	}
              else { adReady = false;}
          }
          else
          if((Global.adConfig.isFacebookInterstitialEnabled()) && Global.getDataStore().interstitialNetwork==2 && Global.adConfig.isFacebookEnabled())
          {
          	String id=getResources().getString(R.string.fb_inter) + screenTag;
          	fbInterstitialId = AppUtils.resolveAdUnitId(id);

          	if(fbInterstitialId !="")
          	{
          		loadFacebookInterstitial();	
          		adReady = true;
          	}
              else { adReady = false;}
          	
          }
	}

	
	/**
	 * Shows the preloaded ad of the current network, or proceeds at once if it has not loaded.
	 * Either way it then switches interstitialNetwork to the other network when that one is
	 * enabled, so the next interstitial alternates. If no enabled network matches, it proceeds
	 * directly.
	 */
	public void showInterstitial()
	{
		if((Global.getDataStore().interstitialNetwork==1) && Global.adConfig.isAdmobInterstitialEnabled() && Global.adConfig.isAdmobEnabled())
		{

			if(adMobInterstitial!=null &&  adMobInterstitial.isLoaded() )
			{
				adMobInterstitial.show();
			}
			else{
				proceedAfterAd();
			}

			if(Global.getDataStore().interstitialNetwork==1 && Global.adConfig.isFacebookInterstitialEnabled() && Global.adConfig.isFacebookEnabled())
			{
				Global.getDataStore().interstitialNetwork=2;
			}
		}
		else if(Global.getDataStore().interstitialNetwork==2 && Global.adConfig.isFacebookInterstitialEnabled() && Global.adConfig.isFacebookEnabled())
		{

			if(fbInterstitial!=null && fbInterstitial.isAdLoaded())
			{
				fbInterstitial.show();
			}
			else{
				proceedAfterAd();
			}

			if(Global.getDataStore().interstitialNetwork==2 && Global.adConfig.isAdmobInterstitialEnabled() && Global.adConfig.isAdmobEnabled())
			{Global.getDataStore().interstitialNetwork=1;}

		}else {
			proceedAfterAd();
		}

	}


	/**
	 * Preloads a Facebook interstitial. Closing it or an error both lead to proceedAfterAd, which
	 * starts the pending screen.
	 */
	public void loadFacebookInterstitial() {

		fbInterstitial = new com.facebook.ads.InterstitialAd(PhotoBackgroundActivity.this, fbInterstitialId);
		// Create listeners for the Interstitial Ad
		InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
			@Override
			public void onInterstitialDisplayed(Ad ad) {
			}

			@Override
			public void onInterstitialDismissed(Ad ad) {
				proceedAfterAd();
			}

			@Override
			public void onError(Ad ad, AdError adError) {
				proceedAfterAd();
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

		com.facebook.ads.InterstitialAd.InterstitialLoadAdConfig interstitialLoadAdConfig = fbInterstitial.buildLoadAdConfig().withAdListener(interstitialAdListener).build();
		fbInterstitial.loadAd(interstitialLoadAdConfig);

	}



	/**
	 * Launches what launchWithInterstitial stored, and clears it so a later callback cannot launch
	 * it twice. There are three cases. With a request code above 0, the Intent is started for a
	 * result. With finishAfterAd set, the Intent (if any) is started and this activity finishes.
	 * Otherwise a plain start is followed by preparing the next interstitial. The save flow passes
	 * code 0 and false, so it takes the third case. With nothing pending and finishAfterAd false,
	 * nothing happens.
	 */
	public void proceedAfterAd()
	{
		if(pendingIntent!=null && pendingRequestCode>0)
		{
			startActivityForResult(pendingIntent, pendingRequestCode);
			pendingIntent= null;
			pendingRequestCode = 0;
			try
			{
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}else if(finishAfterAd)
		{
			if(pendingIntent != null)
			{
				startActivity(pendingIntent);
				pendingRequestCode = 0;
				pendingIntent= null;
				finishAfterAd = false;

				try
				{
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}

				finish();
			}
			else
			{
				finish();
			}

		}else if(pendingIntent != null)
		{
			startActivity(pendingIntent);
			pendingRequestCode = 0;
			pendingIntent= null;
			finishAfterAd = false;

			try
			{
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				prepareInterstitial();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}


	/**
	 * Converts the screen width from pixels to dp for AdMob's adaptive banner. For example, 1080
	 * px at density 2.75 gives (int)(392.7) = 392 dp.
	 */
	private AdSize getAdBannerSize() {
		Display dis = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		dis.getMetrics(outMetrics);

		float widthpixels = outMetrics.widthPixels;
		float density = outMetrics.density;

		int admobWidth  = (int)(widthpixels / density);
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, admobWidth);
	}

	}
