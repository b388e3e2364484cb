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

    public static final int NONE = 0;
    public static final int DRAG = 1;
    public static final int ROTATE = 2;

    public Bitmap bitmap;
    public Matrix matrix = new Matrix();
    public boolean inEdit;
    public float handleRadius;
    public StickerOperationListener listener;

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Matrix downMatrix = new Matrix();
    public int mode = NONE;
    public float downX;
    public float downY;
    public float downDist;
    public float downAngle;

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
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (oldWidth == 0 || oldHeight == 0) {
            place(width, height);
        }
    }

    /** Centres the bitmap at its own size, shrunk only if it does not fit in the view. */
    public void place(int width, int height) {
        if (bitmap == null) {
            return;
        }
        float bitmapWidth = bitmap.getWidth();
        float bitmapHeight = bitmap.getHeight();
        float scale = Math.min(1f, Math.min(width / bitmapWidth, height / bitmapHeight));
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - bitmapWidth * scale) / 2, (height - bitmapHeight * scale) / 2);
    }

    /** Mapped corners (top-left, top-right, bottom-right, bottom-left) followed by the mapped centre. */
    public float[] points() {
        float bitmapWidth = bitmap.getWidth();
        float bitmapHeight = bitmap.getHeight();
        float[] points = {0, 0, bitmapWidth, 0, bitmapWidth, bitmapHeight, 0, bitmapHeight, bitmapWidth / 2, bitmapHeight / 2};
        matrix.mapPoints(points);
        return points;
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
        float[] points = points();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(handleRadius / 8);
        for (int i = 0; i < 8; i += 2) {
            canvas.drawLine(points[i], points[i + 1], points[(i + 2) % 8], points[(i + 3) % 8], paint);
        }
        paint.setColor(Color.RED);
        canvas.drawCircle(points[0], points[1], handleRadius, paint);
        paint.setColor(Color.BLUE);
        canvas.drawCircle(points[4], points[5], handleRadius, paint);
    }

    public boolean near(float x, float y, float handleX, float handleY) {
        return Math.hypot(x - handleX, y - handleY) <= handleRadius * 1.5f;
    }

    public boolean hitsBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] points = {x, y};
        inverse.mapPoints(points);
        return points[0] >= 0 && points[1] >= 0 && points[0] <= bitmap.getWidth() && points[1] <= bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] points = points();
                downMatrix.set(matrix);
                downX = x;
                downY = y;
                if (inEdit && near(x, y, points[0], points[1])) {
                    mode = NONE;
                    if (listener != null) {
                        listener.onRemove();
                    }
                } else if (inEdit && near(x, y, points[4], points[5])) {
                    mode = ROTATE;
                    downDist = (float) Math.hypot(x - points[8], y - points[9]);
                    downAngle = (float) Math.toDegrees(Math.atan2(y - points[9], x - points[8]));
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
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.set(downMatrix);
                    matrix.postTranslate(x - downX, y - downY);
                } else if (mode == ROTATE) {
                    float[] current = points();
                    float dist = (float) Math.hypot(x - current[8], y - current[9]);
                    float angle = (float) Math.toDegrees(Math.atan2(y - current[9], x - current[8]));
                    matrix.set(downMatrix);
                    if (downDist > 0) {
                        matrix.postScale(dist / downDist, dist / downDist, current[8], current[9]);
                    }
                    matrix.postRotate(angle - downAngle, current[8], current[9]);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                break;
        }
        return true;
    }
}
