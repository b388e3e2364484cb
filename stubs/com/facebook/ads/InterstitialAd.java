/*
 * Stand-in for the ad service's SDK (com.facebook.ads), which no registry here serves:
 * no ad ever loads, so every screen takes its no-ad path.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends AdBase {
    /**
     * The placement id is ignored here.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /** Never reached: no interstitial loads. */
    public boolean show() {
        return false;
    }
}
