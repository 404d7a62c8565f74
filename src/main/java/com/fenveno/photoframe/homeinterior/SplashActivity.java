/*
 * Runs the app's launch screen. Before Android Q it first makes sure the storage permissions are
 * granted; from Q onward it skips that step. It then runs StartupTask on the thread pool, which
 * fetches ads when online, creates the storage folders, initializes the ads SDK and records the
 * screen size, then hands off to AgreementActivity. When permission is denied, the activity either
 * asks again or closes. Exceptions in onCreate and in the task are printed and reported to
 * Crashlytics.
 */
package com.fenveno.photoframe.homeinterior;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fenveno.photoframe.homeinterior.common.NetworkChecker;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.db.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends AppCompatActivity {

    /**
     * Both paths are set only by prepareStorage, and only below Q, so on Q and later they stay
     * null.
     */
    public String packageDirPath;
    public String appDirPath;
    private void initAds()
    {
        MobileAds.initialize(
                SplashActivity.this,
                new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                    }
                }
        );
        // The ads SDK serves test ads to devices in this list; one ID comes from the
        // a_TestDeviceID string resource.
        List<String> testDeviceIds = new ArrayList<String>();
        testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
        testDeviceIds.add(getResources().getString(R.string.a_TestDeviceID));

        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);
    }
/**
 * Creates the legacy external-storage folders only below Q, then initializes ads on every version.
 * The package path joins folder_path and the package name with no separator of its own, so
 * folder_path must supply its own slashes.
 */
private void prepareStorage(){


    if(Build.VERSION.SDK_INT <Build.VERSION_CODES.Q) {
        appDirPath = Environment.getExternalStorageDirectory()
                .toString()+"/"+
                getResources().getString(R.string.app_path);

        packageDirPath = Environment.getExternalStorageDirectory()
                .toString()+getResources().getString(R.string.folder_path) + getPackageName();
        File packageDir = new File(packageDirPath);

        if (!packageDir.isDirectory()) {
            packageDir.mkdirs();
        }

        // This is a dot-prefixed subfolder named after account_name inside the package folder, and
        // the leading dot hides it from ordinary file listings.
        packageDir = new File(packageDirPath+"/."+getResources().getString(R.string.account_name));

        if (!packageDir.isDirectory()) {
            packageDir.mkdirs();
        }


        File mainDir = new File(appDirPath);

        if (!mainDir.isDirectory()) {
            mainDir.mkdirs();
        }

    }


    initAds();
}
    /**
     * doInBackground catches every exception, so onPostExecute always runs and the app moves on to
     * AgreementActivity even when a startup step fails.
     */
    @SuppressLint("StaticFieldLeak")
    private class StartupTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Remote ad fetching and AppUtils screen-size setup run only with a network
                // connection, while the storage and display-metrics steps below run either way.
                if (checker.isConnected()) {
                    Global.fetchAdsIfDue(getPackageName());
                    AppUtils.initScreenSize();

                }
                prepareStorage();
                // The display size is written to the static fields of EditorState.
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                EditorState.screenHeight = displayMetrics.heightPixels;
                EditorState.screenWidth = displayMetrics.widthPixels;

            } catch (Exception ex) {
                ex.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // This runs on the main thread. It reads the isTablet resource flag, opens
            // AgreementActivity with a fade, and finishes so that Back does not return to the
            // splash.
            Global.isTablet= getResources().getBoolean(R.bool.isTablet);
            Intent i = new Intent(SplashActivity.this, AgreementActivity.class);

            startActivity(i);

            overridePendingTransition(android.R.anim.fade_in,
                    android.R.anim.fade_out);
            finish();
        }
    }
    /**
     * onRequestPermissionsResult only acts on request code 1, so the two must match.
     */
    private void requestStoragePermissions() {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET }, 1);
    }

    /**
     * PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so OR-ing the three results stays 0
     * only when all are granted; for example 0 | -1 | 0 = -1, which returns false.
     */
    public boolean hasPermissions() {
        int res = 0;
        // string array of permissions
        String[] permissions = new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET };
        res = ContextCompat.checkSelfPermission(getApplicationContext(), permissions[0]);
           res |= ContextCompat.checkSelfPermission(getApplicationContext(), permissions[1]);
            res |= ContextCompat.checkSelfPermission(getApplicationContext(), permissions[2]);

        return res == PackageManager.PERMISSION_GRANTED;
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    /**
     * The checker is created in onCreate before any StartupTask starts, and doInBackground reads
     * it, so it must be set first.
     */
    NetworkChecker checker=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checker = new NetworkChecker(this);


        try {
            // From Q onward the storage folders are never created, so the task starts at once
            // without a permission prompt.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            {
                new StartupTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            else
            {
                // check if we have permissions
                if (hasPermissions()) {

                    new StartupTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                } else {
                    // Startup now waits for the answer in onRequestPermissionsResult.
                    requestStoragePermissions();
                }
            }


        } catch (Exception ex) {
            ex.printStackTrace();

            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            // If request is cancelled, the result arrays are empty.

            if (grantResults.length > 0) {
                // The indexes follow the order of the array sent in requestStoragePermissions:
                // read, write, internet.
                boolean readAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                boolean writeAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                boolean internetAccepted = grantResults[2] == PackageManager.PERMISSION_GRANTED;

                if (readAccepted && writeAccepted && internetAccepted)

                    new StartupTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                else if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])
                        || ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[1]))
                    {
                        // A denial asks again while the system still shows the request. An empty
                        // result does nothing, leaving the splash on screen.
                        requestStoragePermissions();
                    }
                else
                    // Denied for good ("don't ask again"): the app cannot start without storage.
                    finish();
            }


        }

    }

}
