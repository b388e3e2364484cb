package com;

import android.graphics.Bitmap;

/**
 * The picture handed from one screen to the next.
 */
public class BitmapHolder {
    /**
     * Static: one picture shared by all screens; a new assignment replaces the last.
     */
    public static Bitmap bitmap;
}
