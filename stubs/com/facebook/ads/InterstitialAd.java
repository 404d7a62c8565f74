// Stand-in for Facebook Audience Network's interstitial: never loaded, the listener is never called.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context, String placementId) {
    }

    public InterstitialLoadAdConfigBuilder buildLoadAdConfig() {
        return new InterstitialLoadAdConfigBuilder();
    }

    public void loadAd(InterstitialLoadAdConfig config) {
    }

    /**
     * Always false in this stub; the real Audience Network class returns true once a load has
     * succeeded.
     */
    public boolean isAdLoaded() {
        return false;
    }

    public void show() {
    }

    public void destroy() {
    }

    public static class InterstitialLoadAdConfig {
    }

    public static class InterstitialLoadAdConfigBuilder {

        public InterstitialLoadAdConfigBuilder withAdListener(InterstitialAdListener listener) {
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return new InterstitialLoadAdConfig();
        }
    }
}
