/*
 * Draws a brush cursor on top of the image this view shows, in one of four modes: nothing, an
 * outline circle, a dot with a thin circle, or a crosshair with a stroke trail. The cursor sits
 * `offsetY` pixels above (`centerX`, `centerY`). A red dot can mark the unshifted point, and the
 * stroke path is shifted up by the same amount. Callers move the centre through the public fields,
 * start and extend the trail with `strokeStart` and `strokeTo`, and switch shapes with `setMode`.
 */
package com.gardevo.backgrounderaser.autocutpastephoto.Utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class BrushView extends ImageView {

    /**
     * Mode values: 0 draws nothing, 1 an outline circle, 2 a dot plus circle, 3 a crosshair with
     * trail; `mode` starts at 1.
     */
    public int modeOutline = 1;
    public int modeCrosshair = 3;
    public int density;
    public int mode = 1;
    public int modeNone = 0;
    public int modeDot = 2;
    public float centerX;
    public float centerY;
    /**
     * Alpha of 200 out of 255 for the yellow and red cursor strokes; the red dot is always fully
     * opaque.
     */
    public int alpha = 200;
    public float dotRadius;
    public float outlineRadius;
    public float crossHalfSize;
    /**
     * Vertical gap between the touch point and where the cursor and trail are drawn.
     */
    public float offsetY;
    public Path strokePath;

    public BrushView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Density is truncated to an int, so 2.625 gives 2 and 3.0 gives 3 (centre 498, 498 by
        // 600, offset 300, radius 99); a density below 1 gives 0, making every size zero.
        this.density = (int) getResources().getDisplayMetrics().density;
        this.centerX = this.density * 166;
        this.centerY = this.density * 200;
        this.crossHalfSize = this.density * 33;
        this.strokePath = new Path();
        this.offsetY = this.density * 100;
        this.dotRadius = this.density * 3;
        this.outlineRadius = this.density * 33;
    }

    public void strokeTo(float x, float y) {
        // Subtracting `offsetY` keeps the trail aligned with the shifted cursor rather than the
        // raw touch point.
        this.strokePath.lineTo(x, y - this.offsetY);
    }

    public void strokeStart(float x, float y) {
        // Resets the path, so each stroke starts fresh; call this before `strokeTo`.
        this.strokePath.reset();
        this.strokePath.moveTo(x, y - this.offsetY);
    }

    public void onDraw(Canvas c) {
        super.onDraw(c);
        c.save();
        if (this.mode == this.modeNone) {
            // nothing of the cursor shows in this mode
            c.drawColor(Color.TRANSPARENT);
        } else {
            if (this.mode == this.modeCrosshair) {
                Paint pathPaint = new Paint();
                pathPaint.setColor(Color.argb(this.alpha, 255, 255, 0));
                pathPaint.setStrokeWidth(this.density * 3);
                pathPaint.setStyle(Style.STROKE);
                c.drawPath(this.strokePath, pathPaint);
                // Crosshair mode also draws long yellow guide lines spanning `outlineRadius` each
                // side of the shifted centre.
                c.drawLine(this.centerX - this.outlineRadius, this.centerY - this.offsetY, this.centerX + this.outlineRadius, this.centerY - this.offsetY, pathPaint);
                c.drawLine(this.centerX, (this.centerY - this.outlineRadius) - this.offsetY, this.centerX, (this.centerY + this.outlineRadius) - this.offsetY, pathPaint);
            }
            // The red dot sits at the unshifted centre; it shows whenever `offsetY` is positive,
            // or in dot mode, so with zero offset only dot mode shows it.
            if (this.offsetY > 0.0f || this.mode == this.modeDot) {
                Paint dotPaint = new Paint();
                dotPaint.setColor(Color.argb(255, 255, 0, 0));
                dotPaint.setAntiAlias(true);
                c.drawCircle(this.centerX, this.centerY, this.dotRadius, dotPaint);
            }
            Paint cursorPaint;
            if (this.mode == this.modeOutline) {
                cursorPaint = new Paint();
                cursorPaint.setColor(Color.argb(this.alpha, 255, 255, 0));
                cursorPaint.setAntiAlias(true);
                cursorPaint.setStrokeWidth(this.density * 3);
                cursorPaint.setStyle(Style.STROKE);
                c.drawCircle(this.centerX, this.centerY - this.offsetY, this.outlineRadius, cursorPaint);
            } else if (this.mode == this.modeCrosshair) {
                cursorPaint = new Paint();
                cursorPaint.setColor(Color.argb(this.alpha, 255, 0, 0));
                cursorPaint.setStyle(Style.STROKE);
                cursorPaint.setStrokeWidth(this.density * 4);
                cursorPaint.setAntiAlias(true);
                // The later call wins, so the crosshair lines end up one density unit wide.
                cursorPaint.setStrokeWidth(this.density * 1);
                c.drawLine(this.centerX - this.crossHalfSize, this.centerY - this.offsetY, this.centerX + this.crossHalfSize, this.centerY - this.offsetY, cursorPaint);
                c.drawLine(this.centerX, (this.centerY - this.crossHalfSize) - this.offsetY, this.centerX, (this.centerY + this.crossHalfSize) - this.offsetY, cursorPaint);
            } else if (this.mode == this.modeDot) {
                cursorPaint = new Paint();
                cursorPaint.setColor(Color.argb(this.alpha, 255, 255, 0));
                cursorPaint.setStyle(Style.STROKE);
                cursorPaint.setStrokeWidth(this.density * 4);
                cursorPaint.setAntiAlias(true);
                cursorPaint.setStrokeWidth(this.density * 1);
                c.drawCircle(this.centerX, this.centerY - this.offsetY, this.outlineRadius, cursorPaint);
            }
        }
    }

    /**
     * Stores any int without checking; nothing is invalidated here, so the change shows on the
     * next draw.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }
}
