package com;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch handler for the editor's cut-out image: one finger drags it, two fingers scale and rotate it.
 * Any touch first leaves sticker edit mode through the callback.
 */
public class ImageTouchListener implements View.OnTouchListener {

    public EditExitCallback callback;
    private float lastX, lastY, downDist, downAngle, downScale, downRotation;
    private boolean twoFingers;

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
                    float[] p = fingers(view, event);
                    twoFingers = true;
                    downDist = (float) Math.hypot(p[2] - p[0], p[3] - p[1]);
                    downAngle = (float) Math.toDegrees(Math.atan2(p[3] - p[1], p[2] - p[0]));
                    downScale = view.getScaleX();
                    downRotation = view.getRotation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!twoFingers) {
                    view.setTranslationX(view.getTranslationX() + event.getRawX() - lastX);
                    view.setTranslationY(view.getTranslationY() + event.getRawY() - lastY);
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                } else if (event.getPointerCount() >= 2) {
                    float[] p = fingers(view, event);
                    float dist = (float) Math.hypot(p[2] - p[0], p[3] - p[1]);
                    float angle = (float) Math.toDegrees(Math.atan2(p[3] - p[1], p[2] - p[0]));
                    if (downDist > 0) {
                        view.setScaleX(downScale * dist / downDist);
                        view.setScaleY(downScale * dist / downDist);
                    }
                    view.setRotation(downRotation + angle - downAngle);
                }
                break;
        }
        return true;
    }

    /** The first two fingers in untransformed (parent) space, so spacing and angle ignore the view's own scale/rotation. */
    private static float[] fingers(View view, MotionEvent event) {
        float[] p = {event.getX(0), event.getY(0), event.getX(1), event.getY(1)};
        view.getMatrix().mapPoints(p);
        return p;
    }
}
