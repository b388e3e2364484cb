package com;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch handler for the editor's cut-out image: one finger drags it, two fingers scale it.
 * Any touch first leaves sticker edit mode through the callback.
 */
public class ImageTouchListener implements View.OnTouchListener {

    public EditExitCallback callback;
    public float lastX;
    public float lastY;
    public float downDist;
    public float downScale;
    public boolean twoFingers;

    public ImageTouchListener(EditExitCallback callback) {
        this.callback = callback;
    }

    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (callback != null) {
                    callback.onEditExit();
                }
                twoFingers = false;
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    twoFingers = true;
                    downDist = spacing(view, event);
                    downScale = view.getScaleX();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!twoFingers) {
                    view.setTranslationX(view.getTranslationX() + event.getRawX() - lastX);
                    view.setTranslationY(view.getTranslationY() + event.getRawY() - lastY);
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                } else if (event.getPointerCount() >= 2 && downDist > 0) {
                    float scale = downScale * spacing(view, event) / downDist;
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                }
                break;
        }
        return true;
    }

    /** Distance between the first two fingers in untransformed (parent) space, so it ignores the view's own scale. */
    public static float spacing(View view, MotionEvent event) {
        float[] fingers = {event.getX(0), event.getY(0), event.getX(1), event.getY(1)};
        view.getMatrix().mapPoints(fingers);
        return (float) Math.hypot(fingers[2] - fingers[0], fingers[3] - fingers[1]);
    }
}
