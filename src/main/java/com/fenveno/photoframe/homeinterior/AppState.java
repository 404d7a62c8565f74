package com.fenveno.photoframe.homeinterior;

import android.content.Context;

/**
 * Shared ad state: which network serves the next banner and interstitial (1 AdMob, 2 Facebook).
 */
public class AppState {
    public static boolean isRunning;
    public int bannerNetwork = 1;
    public int interstitialNetwork = 1;

    public AppState(Context context) {
    }
}
