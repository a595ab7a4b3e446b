/*
 * Stand-in for the ad service (not rebuilt): only the members that RecordAudio calls. No ad is
 * requested or shown.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** An empty view in the ad's place. */
public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void loadAd(AdRequest request) {
    }
}
