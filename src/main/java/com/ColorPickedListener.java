package com;

import android.content.DialogInterface;

/**
 * Told when the user confirms a colour with the colour picker dialog's positive button.
 */
public interface ColorPickedListener {
    /**
     * From ColorDialogBuilder, allColors holds only selectedColor as its one element.
     */
    void onColorPicked(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
