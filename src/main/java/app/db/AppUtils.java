package app.db;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenveno.photoframe.homeinterior.EditorState;
import com.fenveno.photoframe.homeinterior.Global;
import com.fenveno.photoframe.homeinterior.R;
import com.fenveno.photoframe.homeinterior.common.ToastHelper;
import com.koushikdutta.ion.Ion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Helpers the screens share: preferences, server URLs, ad unit lookup, loading, downloading,
 * capturing and saving pictures.
 */
public class AppUtils {
    public static final String frameTypeKey = "frame_type";
    public static final String showWallpapersKey = "show_wallpapers";
    public static int placeholder = android.R.drawable.ic_menu_gallery;
    private static final String PREFS = "app_settings";

    /**
     * Fills EditorState's screen size from the display when no screen has set it yet.
     */
    public static void initScreenSize() {
        if (EditorState.screenWidth == 0 || EditorState.screenHeight == 0) {
            DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
            EditorState.screenWidth = metrics.widthPixels;
            EditorState.screenHeight = metrics.heightPixels;
        }
    }

    public static int getInt(String key, int defaultValue, Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    public static void putInt(String key, int value, Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * The server address followed by the endpoint, both read through Global.cipher; "" when the
     * endpoint is empty.
     */
    public static String resolveUrl(String endpoint) {
        if (isEmpty(endpoint)) {
            return "";
        }
        return Global.fullKey + new String(Global.cipher.decrypt(endpoint)).trim();
    }

    /**
     * The ad unit cached for this placement name, or "" when there is none.
     */
    public static String resolveAdUnitId(String placementName) {
        PlacementEntry placement = Global.database.getPlacement(placementName);
        if (placement == null || isEmpty(placement.getPlacementId())) {
            return "";
        }
        return placement.getPlacementId();
    }

    /**
     * Shows a local file path or a URL in the view, with the placeholder until it arrives.
     */
    public static void loadImage(Context context, int placeholder, ImageView imageView, String pathOrUrl) {
        String uri = pathOrUrl.startsWith("/") ? Uri.fromFile(new File(pathOrUrl)).toString() : pathOrUrl;
        Ion.with(context).load(uri).withBitmap().placeholder(placeholder).intoImageView(imageView);
    }

    public static void downloadImage(Context context, String name, File dest, String url) {
        dest.getParentFile().mkdirs();
        Ion.with(context).load(url).group(name).write(dest);
    }

    public static Bitmap captureView(ViewGroup view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Writes the picture as JPEG into the app_path folder, which My work lists, and tells the media
     * scanner.
     */
    public static void saveToGallery(Context context, Activity activity, Bitmap bitmap, String name) {
        File folder = new File(Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.app_path));
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        MediaScannerConnection.scanFile(context, new String[]{file.toString()}, null, null);
        ToastHelper.showToast(activity, context.getResources().getString(R.string.msg_photo_saved));
    }

    /**
     * Decodes the picture behind the Uri, halving it until neither side exceeds maxSize.
     */
    public static Bitmap loadBitmapFromUri(Uri uri, Context context, int maxSize) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inSampleSize = 1;
        while (options.outWidth / options.inSampleSize > maxSize || options.outHeight / options.inSampleSize > maxSize) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    /**
     * A mirror image of the bitmap, flipped left to right.
     */
    public Bitmap flip(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.preScale(-1, 1);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
