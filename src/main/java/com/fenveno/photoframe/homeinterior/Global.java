/*
 * Sets up app-wide shared state when the application process starts, and keeps locally stored ad
 * settings up to date from a remote endpoint. onCreate builds the network checker, state store,
 * database and storage paths, then decrypts a key that static callers read from fullKey.
 * fetchAdsIfDue compares the current time with the last stored sync time and the stored interval,
 * and calls fetchAds when the interval has passed. fetchAds posts the package name and writes the
 * returned settings, placements and app list into the database. The static methods rely on
 * onCreate having set appContext, database and networkChecker first.
 */
package com.fenveno.photoframe.homeinterior;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.fenveno.photoframe.homeinterior.common.NetworkChecker;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.db.AdConfig;
import app.db.AdDatabase;
import app.db.AdPlacement;
import app.db.AesCipher;
import app.db.AppUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Global extends Application {
    private static NetworkChecker networkChecker;
    private static AppState dataStore;
    private static Context appContext;
    public static String folderName;
    private static RequestQueue requestQueue;
    public static AesCipher cipher;
    private String encryptedKey = "42d782e86e9f1175d7bc36f2b0aa9f21301141f163bf43afde520b216a71ac14";
    public static String decodedKey, fullKey;
    public static boolean nonPersonalizedAds, isTablet;
    public static int appBackgroundMode;
    public static int wallpaperOption;

    public static String framesPath, wallpapersPath, stickersPath, accountPath;
    public static AdDatabase database;

    String basePath;
    /**
     * These three fields are shared between the two fetch methods: fetchAdsIfDue fills them, and
     * fetchAds stores lastRequestTime as the sync time of the settings it saves.
     */
    public static String lastRequestTime = "";
    public static String lastSyncTime = "";
    public static int intervalMinutes;

    /**
     * Replaces adConfig with an empty AdConfig, then sends a form POST whose listener writes the
     * parsed reply into the database on the main thread.
     */
    public static void fetchAds(String packageName) {
        try {
            String url = AppUtils.resolveUrl(appContext.getResources().getString(R.string.ads));
            adConfig = new AdConfig();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        int success = json.getInt("success");
                        // is_app_bg is read and saved before success is checked, so it is stored
                        // even when success is not 1. If the key is missing, getInt throws and
                        // nothing from this reply is saved.
                        appBackgroundMode = json.getInt("is_app_bg");
                        AppUtils.putInt(AppUtils.showWallpapersKey, appBackgroundMode, appContext);
                        if (success == 1) {
                            JSONObject jsonObject = json.getJSONObject("result");
                            database.saveAdvSettings(jsonObject, lastRequestTime);
                            // getJSONArray throws rather than returning null when the key is
                            // absent, so a missing list skips all later saves through the catch.
                            JSONArray pArray = jsonObject.getJSONArray("placement_list");
                            if (pArray != null && pArray.length() != 0) {
                                for (int i = 0; i < pArray.length(); i++) {
                                    JSONObject pObject = pArray.getJSONObject(i);
                                    database.savePlacement(pObject);
                                }
                            }
                            // app_list is read from the top-level object, not from result, and
                            // each entry is saved with its index as its position.
                            JSONArray apArray = json.getJSONArray("app_list");
                            if (apArray != null && apArray.length() != 0) {
                                for (int i = 0; i < apArray.length(); i++) {
                                    JSONObject appObject = apArray.getJSONObject(i);
                                    database.saveApp(appObject, i);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("app_package", packageName);
                    params.put("no_apps", "4");
                    params.put("is_multiple_select", "true");
                    return params;
                }
            };

            // The request is queued only when online. The queue is created here when onCreate ran
            // offline and so did not create it.
            if (networkChecker.isConnected()) {
                if (requestQueue == null) {
                    requestQueue = Volley.newRequestQueue(appContext);
                }
                requestQueue.add(stringRequest);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Worked case: the last sync was 90 minutes ago and the interval is 60, so the difference is
     * 90 and 90 >= 60 triggers a fetch. If the stored sync time lies in the future, the difference
     * stays a negative millisecond count, which is below any clamped interval, so no fetch
     * happens.
     */
    public static void fetchAdsIfDue(String packageName) {
        try {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            lastRequestTime = sdf.format(calendar.getTime());
            // If the database returns null, lastSyncTime and intervalMinutes keep their earlier
            // static values.
            adConfig = database.getAdvSettings();
            if (adConfig != null) {
                lastSyncTime = adConfig.getLastSyncTime();
                intervalMinutes = adConfig.getIntervalMinutes();
            }
            // An empty sync time means no settings have been saved yet, so the fetch happens at
            // once.
            if (lastSyncTime.equalsIgnoreCase("")) {
                fetchAds(packageName);
            } else {
                Date currentDate = sdf.parse(lastRequestTime);
                Date lastDate = sdf.parse(lastSyncTime);
                long difference = currentDate.getTime() - lastDate.getTime();
                // Only positive differences are converted to minutes
                long minutesDifference = difference;
                if (difference > 0) {
                    minutesDifference = difference / (60 * 1000);
                }
                // A negative stored interval is clamped to 0, so any non-negative gap fetches.
                if (intervalMinutes < 0) {
                    intervalMinutes = 0;
                }
                if (minutesDifference >= intervalMinutes) {
                    fetchAds(packageName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null until onCreate has run.
     */
    public static AppState getDataStore() {
        return dataStore;
    }
    public static AdConfig adConfig = new AdConfig();
    public static ArrayList<AdPlacement> placements = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            networkChecker = new NetworkChecker(getApplicationContext());
            dataStore = new AppState(getApplicationContext());
            appContext = getApplicationContext();
            database = new AdDatabase(getApplicationContext());

            // From Android Q on, the app-private files directory is used; before that, a folder on
            // external storage named with the package.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                basePath = appContext.getFilesDir().toString();
            } else {
                basePath = Environment.getExternalStorageDirectory().toString() + getResources().getString(R.string.folder_path) + getPackageName();
            }

            // The leading dot makes each folder name start with a dot.
            framesPath = basePath + "/." + getResources().getString(R.string.f_path);
            wallpapersPath = basePath + "/." + getResources().getString(R.string.w_path);
            stickersPath = basePath + "/." + getResources().getString(R.string.s_path);
            accountPath = basePath + "/." + getResources().getString(R.string.account_name);

            // mkdir creates only the last directory of the path, not missing parents, and its
            // result is not checked.
            File accountDir = new File(accountPath);
            if (!accountDir.exists()) {
                accountDir.mkdir();
            }
            // Decrypts the stored key and the API version
            cipher = new AesCipher(cipherKey, cipherIv);
            String api = new String(cipher.decrypt(getResources().getString(R.string.api_ver)));
            decodedKey = new String(cipher.decrypt(encryptedKey));
            decodedKey = decodedKey.trim();

            // fullKey joins the trimmed decrypted key and the trimmed decrypted API value, with no
            // separator.
            fullKey = decodedKey + api.trim();

            folderName = getResources().getString(R.string.folder);

            if (networkChecker.isConnected()) {
                requestQueue = Volley.newRequestQueue(getApplicationContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String cipherIv = "YOUR_AES_IV_0000";
    private String cipherKey = "YOUR_AES_KEY_000";

    /**
     * Returns a new bundle with "npa" set to "1" on every call; nonPersonalizedAds is not
     * consulted.
     */
    public static Bundle getAdRequestExtras() {
        Bundle bundle = new Bundle();
        bundle.putString("npa", "1");
        return bundle;
    }

}
