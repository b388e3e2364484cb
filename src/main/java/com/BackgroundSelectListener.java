/*
 * Receives the chosen background's drawable resource id and its position in the strip.
 */
package com;

public interface BackgroundSelectListener {
    void onBackgroundSelected(int resourceId, int position);
}
