/*
 * Stand-in for the ad service (not rebuilt): only the members that RecordAudio calls. No ad is
 * requested or shown.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
