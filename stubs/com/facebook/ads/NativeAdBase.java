/*
 * Stand-in for the ad service's SDK (com.facebook.ads), which no registry here serves:
 * no ad ever loads, so every screen takes its no-ad path.
 */
package com.facebook.ads;

import android.content.Context;

public abstract class NativeAdBase extends AdBase {
    /**
     * The context and placement id are ignored here.
     */
    public NativeAdBase(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void unregisterView() {
    }

    // An ad's texts: none, since none loads.
    public String getAdvertiserName() {
        return null;
    }

    public String getAdBodyText() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public boolean hasCallToAction() {
        return false;
    }

    public String getAdCallToAction() {
        return null;
    }

    public String getSponsoredTranslation() {
        return null;
    }
}
