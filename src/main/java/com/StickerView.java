package com;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Full-size overlay view showing one bitmap the user can move, scale and rotate.
 * In edit mode it draws a frame, a delete handle (top-left) and a scale/rotate handle (bottom-right).
 */
public class StickerView extends View {

    public interface StickerOperationListener {
        void onRemove();
        void onSelect(StickerView stickerView);
        void onMoveToFront(StickerView stickerView);
    }

    private static final int NONE = 0, DRAG = 1, ROTATE = 2, PINCH = 3;

    public Bitmap bitmap;
    public Matrix matrix = new Matrix();
    public boolean inEdit;
    public float handleRadius;
    public StickerOperationListener listener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix downMatrix = new Matrix();
    private int mode = NONE;
    private float downX, downY, downDist, downAngle;

    public StickerView(Context context) {
        super(context);
        handleRadius = 15 * getResources().getDisplayMetrics().density;
    }

    public void setImageResource(int resId) {
        setBitmap(BitmapFactory.decodeResource(getResources(), resId));
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (getWidth() > 0 && getHeight() > 0) {
            place(getWidth(), getHeight());
        }
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(StickerOperationListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (oldw == 0 || oldh == 0) {
            place(w, h);
        }
    }

    /** Centres the bitmap, shrunk to at most half the view if it is larger. */
    private void place(int w, int h) {
        if (bitmap == null) {
            return;
        }
        float bw = bitmap.getWidth(), bh = bitmap.getHeight();
        float scale = Math.min(1f, Math.min(w / 2f / bw, h / 2f / bh));
        matrix.setScale(scale, scale);
        matrix.postTranslate((w - bw * scale) / 2, (h - bh * scale) / 2);
    }

    /** Mapped corners (top-left, top-right, bottom-right, bottom-left) followed by the mapped centre. */
    private float[] points() {
        float bw = bitmap.getWidth(), bh = bitmap.getHeight();
        float[] p = {0, 0, bw, 0, bw, bh, 0, bh, bw / 2, bh / 2};
        matrix.mapPoints(p);
        return p;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, paint);
        if (!inEdit) {
            return;
        }
        float[] p = points();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(handleRadius / 8);
        for (int i = 0; i < 8; i += 2) {
            canvas.drawLine(p[i], p[i + 1], p[(i + 2) % 8], p[(i + 3) % 8], paint);
        }
        paint.setColor(Color.RED);
        canvas.drawCircle(p[0], p[1], handleRadius, paint);
        paint.setColor(Color.BLUE);
        canvas.drawCircle(p[4], p[5], handleRadius, paint);
    }

    private boolean near(float x, float y, float px, float py) {
        return Math.hypot(x - px, y - py) <= handleRadius * 1.5f;
    }

    private boolean hitsBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= bitmap.getWidth() && p[1] <= bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] p = points();
                downMatrix.set(matrix);
                downX = x;
                downY = y;
                if (inEdit && near(x, y, p[0], p[1])) {
                    mode = NONE;
                    if (listener != null) {
                        listener.onRemove();
                    }
                } else if (inEdit && near(x, y, p[4], p[5])) {
                    mode = ROTATE;
                    downDist = (float) Math.hypot(x - p[8], y - p[9]);
                    downAngle = (float) Math.toDegrees(Math.atan2(y - p[9], x - p[8]));
                } else if (hitsBitmap(x, y)) {
                    mode = DRAG;
                    if (listener != null) {
                        listener.onSelect(this);
                        listener.onMoveToFront(this);
                    }
                    bringToFront();
                } else {
                    return false;
                }
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (mode == DRAG && event.getPointerCount() == 2) {
                    mode = PINCH;
                    downMatrix.set(matrix);
                    downDist = spacing(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.set(downMatrix);
                    matrix.postTranslate(x - downX, y - downY);
                } else if (mode == ROTATE) {
                    float[] c = points();
                    float dist = (float) Math.hypot(x - c[8], y - c[9]);
                    float angle = (float) Math.toDegrees(Math.atan2(y - c[9], x - c[8]));
                    matrix.set(downMatrix);
                    if (downDist > 0) {
                        matrix.postScale(dist / downDist, dist / downDist, c[8], c[9]);
                    }
                    matrix.postRotate(angle - downAngle, c[8], c[9]);
                } else if (mode == PINCH && event.getPointerCount() >= 2 && downDist > 0) {
                    float s = spacing(event) / downDist;
                    matrix.set(downMatrix);
                    matrix.postScale(s, s, (event.getX(0) + event.getX(1)) / 2,
                            (event.getY(0) + event.getY(1)) / 2);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                break;
        }
        return true;
    }

    private static float spacing(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
