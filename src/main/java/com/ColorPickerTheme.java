package com;

/**
 * Palette styles for {@link ColorDialogBuilder}; FLOWER draws the palette as rows of circles.
 */
public class ColorPickerTheme {

    /**
     * FLOWER is ColorDialogBuilder's default and only value.
     */
    public enum Theme { FLOWER }
}
