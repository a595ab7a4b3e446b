/*
 * Stand-in for the ad service (not rebuilt): only the members that RecordAudio calls. No ad is
 * requested or shown.
 */
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize();
}
