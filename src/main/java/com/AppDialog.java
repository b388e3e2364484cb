package com;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The app's dialogs: confirmations with a title, a message and two buttons.
 */
public class AppDialog {

    /**
     * Adds nothing to AlertDialog.Builder; the app's dialogs are built through this name.
     */
    public static class Builder extends AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
