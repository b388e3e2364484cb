package com;

/**
 * Told each time the user selects a different colour in the colour picker dialog.
 */
public interface ColorChangeListener {
    /**
     * Called on every change, including each step while dragging across the palette.
     */
    void onColorChanged(int color);
}
