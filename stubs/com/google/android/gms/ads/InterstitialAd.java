/*
 * Stand-in for the ad service (not rebuilt): only the members that RecordAudio calls. No ad is
 * requested or shown.
 */
package com.google.android.gms.ads;

import android.content.Context;

/** Never loaded, so never shown. */
public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
