/*
 * Stand-in for the ad service's SDK (com.facebook.ads), which no registry here serves:
 * no ad ever loads, so every screen takes its no-ad path.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeBannerAdView {
    public enum Type {
        HEIGHT_50, HEIGHT_100
    }

    /** Never reached: no banner loads. */
    public static View render(Context context, NativeBannerAd ad, Type type) {
        return new View(context);
    }
}
