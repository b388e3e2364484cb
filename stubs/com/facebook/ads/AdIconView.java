/*
 * Stand-in for the ad service's SDK (com.facebook.ads), which no registry here serves:
 * no ad ever loads, so every screen takes its no-ad path.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AdIconView extends ImageView {
    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
