package com;

/**
 * Told when the user touches outside the overlays, so the screen can leave sticker edit mode.
 */
public interface EditExitCallback {
    /**
     * No arguments: it only signals that sticker edit mode should end.
     */
    void onEditExit();
}
