package com;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The eleven typefaces of the text tool, taken from the families and styles the device has.
 */
public class FontProvider {

    public static Typeface getTypeface1(Context context) {
        return Typeface.create("sans-serif", Typeface.NORMAL);
    }

    public static Typeface getTypeface2(Context context) {
        return Typeface.create("serif", Typeface.NORMAL);
    }

    public static Typeface getTypeface3(Context context) {
        return Typeface.create("monospace", Typeface.NORMAL);
    }

    public static Typeface getTypeface4(Context context) {
        return Typeface.create("sans-serif", Typeface.BOLD);
    }

    public static Typeface getTypeface5(Context context) {
        return Typeface.create("serif", Typeface.BOLD);
    }

    public static Typeface getTypeface6(Context context) {
        return Typeface.create("monospace", Typeface.BOLD);
    }

    public static Typeface getTypeface7(Context context) {
        return Typeface.create("sans-serif", Typeface.ITALIC);
    }

    public static Typeface getTypeface8(Context context) {
        return Typeface.create("serif", Typeface.ITALIC);
    }

    public static Typeface getTypeface9(Context context) {
        return Typeface.create("sans-serif", Typeface.BOLD_ITALIC);
    }

    public static Typeface getTypeface10(Context context) {
        return Typeface.create("serif", Typeface.BOLD_ITALIC);
    }

    public static Typeface getTypeface11(Context context) {
        return Typeface.create("sans-serif-condensed", Typeface.NORMAL);
    }
}
