/*
 * Boots the app as a launcher would and checks how the splash handles permissions. The first test
 * loads the activity class named in the package's launch intent, builds it, and polls until it
 * starts AgreementActivity, then renders that screen to a PNG. The second test feeds permission
 * results straight into SplashActivity.onRequestPermissionsResult.
 */
package com.fenveno.photoframe.homeinterior;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as a launcher would: the manifest's launcher activity, its startup task, and the
 * screen it opens, drawn to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void launcherOpensHomeScreen() throws Exception {
        Global app = (Global) RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the manifest's launch intent, so the test follows whichever
        // activity is declared there.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();

        Intent next = null;
        // The splash starts the next screen only after its startup task, so this waits up to 100
        // rounds of 50 ms, draining the main looper each round.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(AgreementActivity.class.getName(), next.getComponent().getClassName());

        Activity home = Robolectric.buildActivity(AgreementActivity.class, next).setup().visible().get();
        View root = home.getWindow().getDecorView();
        // visible() gives the decor view a laid-out size, which the bitmap takes on; PNG ignores
        // the quality of 100.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Below Q the splash asks for storage: asked again while the system still asks, closed once refused for good. */
    @Test
    public void storageRefusedForGoodClosesTheSplash() {
        String[] asked = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET};
        // Both storage permissions are denied and INTERNET is granted.
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED};
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        // With no rationale to show, the denial counts as final: nothing is asked again and the
        // splash finishes.
        splash.onRequestPermissionsResult(1, asked, denied);
        assertNull(shadowOf(splash).getLastRequestedPermission());
        assertTrue(splash.isFinishing());

        // Once the system would show a rationale for write storage, the same result asks again
        // with request code 1.
        shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(asked[1], true);
        splash.onRequestPermissionsResult(1, asked, denied);
        assertEquals(1, shadowOf(splash).getLastRequestedPermission().requestCode);
    }
}
