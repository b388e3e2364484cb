/*
 * Builds the text tool's typefaces from system font family names and styles, with no font files.
 * FAMILIES and STYLES are parallel arrays read at the same index. getTypefaceN returns font(N-1).
 */
package com;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The eleven typefaces of the text tool, taken from the families and styles the device has.
 */
public class FontProvider {
    /**
     * FAMILIES[i] pairs with STYLES[i]; index 3 is bold sans-serif and index 10 is condensed
     * sans-serif with normal style.
     */
    public static final String[] FAMILIES = {"sans-serif", "serif", "monospace", "sans-serif", "serif", "monospace",
            "sans-serif", "serif", "sans-serif", "serif", "sans-serif-condensed"};
    public static final int[] STYLES = {Typeface.NORMAL, Typeface.NORMAL, Typeface.NORMAL, Typeface.BOLD, Typeface.BOLD,
            Typeface.BOLD, Typeface.ITALIC, Typeface.ITALIC, Typeface.BOLD_ITALIC, Typeface.BOLD_ITALIC, Typeface.NORMAL};

    public static Typeface font(int index) {
        // The index must be 0 to 10; any other value throws ArrayIndexOutOfBoundsException.
        return Typeface.create(FAMILIES[index], STYLES[index]);
    }

    public static Typeface getTypeface1(Context context) {
        return font(0);
    }

    public static Typeface getTypeface2(Context context) {
        return font(1);
    }

    public static Typeface getTypeface3(Context context) {
        return font(2);
    }

    public static Typeface getTypeface4(Context context) {
        return font(3);
    }

    public static Typeface getTypeface5(Context context) {
        return font(4);
    }

    public static Typeface getTypeface6(Context context) {
        return font(5);
    }

    public static Typeface getTypeface7(Context context) {
        return font(6);
    }

    public static Typeface getTypeface8(Context context) {
        return font(7);
    }

    public static Typeface getTypeface9(Context context) {
        return font(8);
    }

    public static Typeface getTypeface10(Context context) {
        return font(9);
    }

    public static Typeface getTypeface11(Context context) {
        return font(10);
    }
}
