/*
 * Stand-in for the ad service's SDK (com.facebook.ads), which no registry here serves:
 * no ad ever loads, so every screen takes its no-ad path.
 */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/** What every ad shares here: a load that always fails, reported on the main looper. */
abstract class AdBase implements Ad {
    AdListener listener;

    /**
     * This stub always ends in onError, while the SDK requests a real ad.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // read when the post runs: the app sets its listener after loadAd()
                if (listener != null) {
                    listener.onError(AdBase.this, new AdError());
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void destroy() {
        listener = null;
    }
}
