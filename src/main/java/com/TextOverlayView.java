package com;

import android.content.Context;

/**
 * A StickerView showing a rendered text picture; only its listener type differs.
 */
public class TextOverlayView extends StickerView {

    public interface TextOperationListener {
        void onRemove();
        void onSelect(TextOverlayView textOverlayView);
        void onMoveToFront(TextOverlayView textOverlayView);
    }

    public TextOverlayView(Context context) {
        super(context);
    }

    public void setOperationListener(final TextOperationListener listener) {
        setOperationListener(new StickerOperationListener() {
            public void onRemove() {
                listener.onRemove();
            }

            public void onSelect(StickerView stickerView) {
                listener.onSelect((TextOverlayView) stickerView);
            }

            public void onMoveToFront(StickerView stickerView) {
                listener.onMoveToFront((TextOverlayView) stickerView);
            }
        });
    }
}
