/*
 * Cuts the subject out of a photo read from BitmapHolder.bitmap. The image is scaled to the screen
 * and copied into workBitmap, and brush strokes, lasso paths and colour fills are drawn onto it
 * through workCanvas. Each committed operation is appended to four index-aligned lists (paths,
 * modes, widths, cleared points). Undo and redo move entries between these lists and matching redo
 * lists, and redrawHistory rebuilds workBitmap by replaying them over originalBitmap. Touch
 * handling is gated by panEnabled, editMode and touchState. On done, prepareEraseMask applies the
 * edits to the full-size source, and SaveEditTask passes resultBitmap on to PhotoEditActivity
 * through BitmapHolder.
 */
package com.gardevo.backgrounderaser.autocutpastephoto.Activites;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.BaseActivity;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.gardevo.backgrounderaser.autocutpastephoto.R;
import com.gardevo.backgrounderaser.autocutpastephoto.Utils.BrushView;
import com.gardevo.backgrounderaser.autocutpastephoto.Utils.TouchImageView;
import com.BitmapHolder;
import com.AppConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Vector;

/**
 * Nearly all editing state lives in public fields that the touch listener, the mode switches, the
 * history methods and the save path read and write directly, so changing one field's meaning means
 * checking every method that touches it.
 */
public class EraseImageActivity extends BaseActivity {

    /**
     * Static so that it outlives the task that fills it. prepareEraseMask builds it, SaveEditTask
     * and openPhotoEdit read it, and onDestroy drops the reference.
     */
    public static Bitmap resultBitmap;
    /**
     * Display-sized, mutable ARGB_8888 bitmap shown in drawingImageView. workCanvas draws into it,
     * and redrawHistory and the brush preview overwrite it, so its content is always derived from
     * originalBitmap plus history.
     */
    public Bitmap workBitmap;
    /**
     * Full-size image from BitmapHolder. When isScaled is true, prepareEraseMask stretches the
     * work result back onto this size so the saved cut keeps the source resolution.
     */
    public Bitmap sourceBitmap;
    /**
     * Untouched, possibly scaled copy of the photo. Restore strokes paint it back through a
     * BitmapShader, the restore preview draws it under a green tint, and revertLastRestore copies
     * single pixels from it.
     */
    public Bitmap backgroundBitmap;
    public Canvas workCanvas;
    public RelativeLayout imageViewContainer;
    public ImageButton transButton;
    public ImageButton whiteButton;
    public ImageButton blackButton;
    public ImageView bgButton;
    public LinearLayout bgButtonsLayout;
    public LinearLayout widthContainer;
    public LinearLayout thresholdContainer;
    public ImageView backButton;
    public ImageView doneButton;
    public ImageView undoButton;
    public ImageView redoButton;
    public ProgressBar progressBar;
    public int screenWidth;
    public int screenHeight;
    public Point screenSize;
    public Path currentPath;
    /**
     * Brush diameter in screen pixels, kept in 20..170 by the width seek bar. startStroke divides
     * it by the zoom to get brushSize in bitmap pixels.
     */
    public float brushWidth = 70;
    public TouchImageView drawingImageView;
    public BrushView brushView;
    // edit modes: 1 erase, 2 restore, 3 magic wand, 4 auto area, 7 lasso
    public int editMode = 1;
    /**
     * Bitmap coordinates cleared by the fill in progress. commitStroke moves this very Vector into
     * pointHistory and replaces it, so a fill's pixels can be replayed or reverted later.
     */
    public Vector<Point> currentStrokePoints;
    /**
     * Number of MOVE events in the current stroke, capped at touchThreshold. A value of 0 on
     * release means the finger never moved, so no brush or lasso stroke is committed.
     */
    public int touchCount;
    public int touchThreshold = 20;
    /**
     * 0 when idle, 1 while a single-finger edit gesture is running, 5 while the gesture is
     * forwarded to the view. Undo, redo, fit and save only act at 0.
     */
    public int touchState = 0;
    public LinearLayout lassoButton;
    public LinearLayout autoAreaButton;
    public LinearLayout eraseButton;
    public LinearLayout restoreButton;
    public LinearLayout zoomButton;
    public ImageView fitButton;
    public LinearLayout softEdgeLayout;
    public Bitmap originalBitmap;
    public boolean loadSavedBitmap;

    /**
     * Largest per-channel RGB difference that isColorSimilar still accepts. It starts at 50, and
     * each auto area tap sets it to 25 before the fill runs.
     */
    public int colorTolerance;
    /**
     * Capacity of the undo history. commitStroke bakes the oldest entry into originalBitmap once
     * this many entries exist.
     */
    public int maxHistory;
    public SeekBar offsetSeekBar;
    /**
     * Vertical screen distance subtracted from the finger position before drawing, so the brush
     * point sits above the finger. It mirrors the offset seek bar (0..350, default 250).
     */
    public int seekOffset;
    /**
     * Stroke widths in bitmap pixels. Index i matches pathHistory, strokeModes and pointHistory at
     * i.
     */
    public Vector<Integer> strokeWidths;
    public float lastX;
    public float lastY;
    /**
     * Stroke mode codes (1, 2, 6, 7) as listed in commitStroke, aligned with pathHistory.
     */
    public Vector<Integer> strokeModes;
    public boolean panEnabled;
    public SeekBar widthSeekBar;
    /**
     * Committed stroke paths in bitmap coordinates, oldest first. Every add or remove here is
     * paired with the same operation on strokeModes, strokeWidths and pointHistory.
     */
    public ArrayList<Path> pathHistory;
    /**
     * The four redo lists hold undone entries, newest last, with the same index alignment as the
     * history lists.
     */
    public Vector<Integer> redoWidths;
    public Vector<Integer> redoModes;
    public ArrayList<Path> redoPaths;
    /**
     * True only while the current fill actually cleared pixels. floodFill resets it for a
     * transparent seed, and scheduleFill commits only when it is still true.
     */
    public boolean fillApplied;
    /**
     * Read at draw time by every paint here, so toggling it changes how all replayed strokes look
     * after the next redrawHistory, not only new ones.
     */
    public boolean softEdge;
    public ArrayList<Vector<Point>> redoPoints;
    /**
     * Per entry, the pixels a fill cleared. Brush and lasso entries hold an empty Vector, since
     * commitStroke always stores currentStrokePoints.
     */
    public ArrayList<Vector<Point>> pointHistory;
    /**
     * Bitmap coordinates of the last fill tap. They are kept in fields because scheduleFill reads
     * them 100 ms later.
     */
    public int seedX;
    public int seedY;
    /**
     * Brush width in bitmap pixels, fixed at stroke start. For example, brushWidth 70 at zoom 2
     * gives 35.
     */
    public int brushSize;
    /**
     * Set only by createScaledBackground when it produced a smaller bitmap. prepareEraseMask uses
     * it to choose between a direct copy and mapping back to source size.
     */
    public boolean isScaled;
    /**
     * Screen y distance removed from tap positions in the fill and magic wand handlers before
     * mapping them into the bitmap.
     */
    public float toolbarOffset;
    public int density;
    public int saveCount;
    /**
     * Set once any point of the current stroke falls strictly inside the bitmap. Strokes that
     * never enter the image are not committed.
     */
    public boolean strokeWithinImage;

    public NativeBannerAd nativeBannerAd;
    public InterstitialAd interstitialAd;
    /**
     * Set when touchCount reaches touchThreshold. From then on, events with more than one pointer
     * still count as drawing instead of switching to a view gesture.
     */
    public boolean thresholdReached;
    /**
     * When true, scheduleFill first removes the last fill entry before running the new fill.
     */
    public boolean pendingUndo;

    /**
     * Must run before loadImageBitmap, because createScaledBackground reads screenWidth and
     * screenHeight. Density is truncated to an int, so 2.75 becomes 2 and toolbarOffset becomes
     * 132.
     */
    public void initScreenMetrics() {
        // get screen size
        Display display = getWindowManager().getDefaultDisplay();
        screenSize = new Point();
        display.getSize(screenSize);
        // get screen density to set toolbar offset
        density = (int) getResources().getDisplayMetrics().density;
        toolbarOffset = 66 * density;
        // visible display frame (not used further)
        Rect rect = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        screenWidth = screenSize.x;
        screenHeight = screenSize.y;
    }

    // Handles the magic wand tool touch action
    public final void handleMagicTap(float touchX, float touchY) {
        fillApplied = false;
        float zoom = getImageZoom();
        float translatedY = touchY - toolbarOffset;
        PointF point = getImageTransform();
        float x = (float) ((double) (touchX - point.x) / (double) zoom);
        float y = (float) ((double) (translatedY - point.y) / (double) zoom);
        int intX = (int) x;
        int intY = (int) y;
        // Truncation toward zero maps −0.5 to 0, so a tap just left of or above the image can
        // still land on column or row 0.
        if (intX >= 0 && intX < workBitmap.getWidth() && intY >= 0 && intY < workBitmap.getHeight()) {
            int bitmapPixel = workBitmap.getPixel(intX, intY);
            if (bitmapPixel != 0) {
                seedX = intX;
                seedY = intY;
                replaceSimilarColor(workBitmap, workBitmap.getPixel(intX, intY), 0);
                // The seed colour is non-zero and equals itself, so the seed pixel is cleared and
                // recorded. Any recorded points turn the change into one history entry, and that
                // entry discards the redo branch.
                if (currentStrokePoints.size() != 0) {
                    fillApplied = true;
                    if (redoPaths.size() > 0) {
                        clearRedoHistory();
                    }
                    commitStroke();
                }
            }
        }
    }

    /**
     * Produces resultBitmap. Without scaling it is a plain mutable copy of workBitmap. With
     * scaling, a full-size white mask is punched out (DST_OUT) wherever the stretched workBitmap
     * is opaque, so the mask is left only over erased areas. Then that mask is punched out of a
     * copy of sourceBitmap. The blur radius (10 with softEdge, else 1) softens the cut edges at
     * full resolution.
     */
    public final void prepareEraseMask() {
        if (!isScaled) {
            resultBitmap = null;
            resultBitmap = workBitmap.copy(workBitmap.getConfig(), true);

        } else {
            Bitmap maskBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
            Canvas canvas = new Canvas(maskBitmap);
            Paint maskPaint = new Paint();
            // Blur mask filters apply to drawn shapes such as this rectangle, so the mask border
            // itself is blurred as well.
            maskPaint.setMaskFilter(softEdge ? new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL) : new BlurMaskFilter(1, BlurMaskFilter.Blur.NORMAL));
            maskPaint.setColor(Color.argb(255, 255, 255, 255));

            Rect sourceRect = new Rect(0, 0, workBitmap.getWidth(), workBitmap.getHeight());

            Rect destRect = new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
            canvas.drawRect(destRect, maskPaint);
            maskPaint.setXfermode((new PorterDuffXfermode(PorterDuff.Mode.DST_OUT)));

            // Scales workBitmap from its own size to the source size. For example, 1080×810 maps
            // onto 4000×3000, so each work pixel covers about 3.7 source pixels.
            canvas.drawBitmap(workBitmap, sourceRect, destRect, maskPaint);


            resultBitmap = null;
            resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
            Canvas resultCanvas = new Canvas(resultBitmap);

            resultCanvas.drawBitmap(sourceBitmap, 0, 0, null);

            Paint destOutPaint = new Paint();
            destOutPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            // Where the mask is opaque (erased in workBitmap), the source pixels become
            // transparent. Where the mask was removed, the source stays as is.
            resultCanvas.drawBitmap(maskBitmap, 0, 0, destOutPaint);

        }
    }

    /**
     * FLAG_NOT_TOUCHABLE blocks touches from onPreExecute until onPostExecute. The background step
     * does no work, so the result is always true and the already prepared resultBitmap is passed
     * on.
     */
    public class SaveEditTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Runs on the main thread before doInBackground, so input is blocked before any queued
         * work can start.
         */
        @Override
        public void onPreExecute() {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }

        @Override
        public Boolean doInBackground(String[] strArr) {
            return true;
        }

        @Override
        public void onPostExecute(Boolean result) {
            progressBar.setVisibility(View.INVISIBLE);
            // Counts completed save runs for the life of this activity.
            saveCount++;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            if (result) {
                // Hands the shared static resultBitmap on; openPhotoEdit publishes it through
                // BitmapHolder.
                openPhotoEdit(resultBitmap, 1);
            }
        }
    }

    /**
     * Starts a brush or lasso path in bitmap coordinates at the finger position moved up by
     * seekOffset. For example, finger (500, 900), seekOffset 250, translation (40, 100) and zoom 2
     * give moveTo(230, 275). Any pending redo entries are dropped first, because a new stroke
     * starts a new branch of history.
     */
    public final void startStroke(TouchImageView touchImageView, Bitmap bitmap, float x, float y) {
        // get image matrix values
        float zoomValue = getImageZoom();
        float translatedY = y - seekOffset;

        // if there are any strokes that can be used for redo, clear them
        if (redoPaths.size() > 0) {
            clearRedoHistory();
        }

        // translate coordinates by the current image matrix values
        PointF offset = getImageTransform();
        float targetX = (float) ((double) (x - offset.x) / (double) zoomValue);
        float targetY = (float) ((double) (translatedY - offset.y) / (double) zoomValue);

        // move to position
        currentPath.moveTo((int) targetX, (int) targetY);

        // adjust brushSize based on zoom
        brushSize = (int) (brushWidth / zoomValue);
    }

    /**
     * Extends currentPath with the mapped point, using the same seekOffset mapping as startStroke.
     * touchCount stops growing at touchThreshold (20 by default), so thresholdReached becomes true
     * exactly once per stroke, on the 20th move.
     */
    public final void continueStroke(TouchImageView touchImageView, Bitmap bitmap, float x, float y) {
        if (touchCount < touchThreshold) {
            touchCount++;
            // check if threshold reached
            if (touchCount == touchThreshold) {
                thresholdReached = true;
            }
        }

        float zoomValue = getImageZoom();
        float translatedY = y - seekOffset;
        PointF offset = getImageTransform();
        int targetX = (int) (float) ((double) (x - offset.x) / (double) zoomValue);
        int targetY = (int) (float) ((double) (translatedY - offset.y) / (double) zoomValue);

        if (!strokeWithinImage) {
            // set the flag once the stroke enters the image
            if (targetX > 0 && targetX < bitmap.getWidth()) {
                if (targetY > 0 && targetY < bitmap.getHeight()) {
                    strokeWithinImage = true;
                }
            }
        }

        currentPath.lineTo(targetX, targetY);

    }

    /**
     * Redraws the whole currentPath on every move, not only the newest segment, which is harmless
     * because repeated erase or restore on the same pixels gives the same result. Erase uses SRC
     * with a transparent colour, so covered pixels are replaced by transparency instead of
     * blended. Restore paints backgroundBitmap through a REPEAT shader aligned to the bitmap
     * origin, so each pixel gets back its original value at the same position. The touch listener
     * calls this only for modes 1 and 2.
     */
    public final void drawBrushPreview() {
        Paint brushPaint = new Paint();
        brushPaint.setMaskFilter(softEdge ? new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL) : new BlurMaskFilter(1, BlurMaskFilter.Blur.NORMAL));
        if (editMode == 1) {
            brushPaint.setStrokeWidth(brushSize);
            brushPaint.setColor(Color.TRANSPARENT);
            brushPaint.setStyle(Paint.Style.STROKE);
            brushPaint.setAntiAlias(true);
            brushPaint.setStrokeJoin(Paint.Join.ROUND);
            brushPaint.setStrokeCap(Paint.Cap.ROUND);
            brushPaint.setXfermode((new PorterDuffXfermode(PorterDuff.Mode.SRC)));

        } else if (editMode == 2) {
            brushPaint.setStrokeWidth(brushSize);
            brushPaint.setStyle(Paint.Style.STROKE);
            brushPaint.setAntiAlias(true);
            brushPaint.setStrokeJoin(Paint.Join.ROUND);
            brushPaint.setStrokeCap(Paint.Cap.ROUND);
            BitmapShader shader = new BitmapShader(backgroundBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            brushPaint.setColor(Color.WHITE);
            brushPaint.setShader(shader);
        }
        workCanvas.drawPath(currentPath, brushPaint);
        drawingImageView.invalidate();
    }

    /**
     * Appends the current operation to all four history lists and replaces currentPath and
     * currentStrokePoints with new objects, because the lists keep references to the old ones.
     * When the history already holds maxHistory entries (10), the oldest is first drawn
     * permanently into originalBitmap and then dropped, so it still shows after redraws but can no
     * longer be undone.
     */
    public final void commitStroke() {
        if (pathHistory.size() >= maxHistory) {
            applyFirstStrokeToOriginal();
            pointHistory.remove(0);
            pathHistory.remove(0);
            strokeModes.remove(0);
            strokeWidths.remove(0);
        }
        // An empty history means undo was disabled, so it is turned back on for this first entry.
        if (pathHistory.size() == 0) {
            undoButton.setEnabled(true);
            redoButton.setEnabled(false);
        }

        // add mode to mode list (stroke modes: 1 erase, 2 restore, 6 fill, 7 lasso)
        if (editMode == 1) {
            strokeModes.add(1);
        } else if (editMode == 2) {
            strokeModes.add(2);
        } else if (editMode == 4 || editMode == 3) {
            strokeModes.add(6);
        } else if (editMode == 7) {
            // add filled path
            strokeModes.add(7);
        }

        // add brushSize to width list
        strokeWidths.add(brushSize);

        // add path to path list
        pathHistory.add(currentPath);
        currentPath = new Path();

        // add points to point list, this is used for the fill operation
        // when using fill tools, we temporarily track the points that affected,
        // later when the stroke is used for undo/redo, we have a lightweight
        // set of points that we can use to restore the original pixel values
        pointHistory.add(currentStrokePoints);
        currentStrokePoints = new Vector<>();
    }

    /**
     * brushView works in screen coordinates. It stores seekOffset alongside the touch point so
     * updateBrushOffset can later shift the cursor by the change in offset.
     */
    public void updateBrushPosition(float x, float y) {
        brushView.offsetY = seekOffset;

        // update brushView position to cursor position
        brushView.centerX = x;
        brushView.centerY = y;
        brushView.outlineRadius = brushWidth / 2;
        brushView.invalidate();
    }

    /**
     * Same coordinate mapping as handleMagicTap, but the work is deferred to scheduleFill and
     * stays limited to the region connected to the tap. fillApplied is set optimistically here,
     * and floodFill clears it when the seed pixel is already transparent.
     */
    public final void handleFillTap(float touchX, float touchY) {
        fillApplied = false;
        float zoom = getImageZoom();
        float translatedY = touchY - toolbarOffset;
        PointF point = getImageTransform();
        float x = (float) ((double) (touchX - point.x) / (double) zoom);
        float y = (float) ((double) (translatedY - point.y) / (double) zoom);
        int intX = (int) x;
        int intY = (int) y;

        if (intX >= 0 && intX < workBitmap.getWidth() && intY >= 0 && intY < workBitmap.getHeight()) {
            fillApplied = true;
            seedX = intX;
            seedY = intY;
            pendingUndo = false;
            scheduleFill();
        }
    }

    /**
     * Touches are blocked (FLAG_NOT_TOUCHABLE) and the progress bar is shown before the fill. The
     * 100 ms delay gives the bar a chance to appear before the fill blocks the main thread. A second
     * 100 ms delay hides the bar and re-enables touches afterwards.
     */
    public final void scheduleFill() {
        thresholdContainer.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        // block touches while the fill runs
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Removes the previous fill entry (mode 6 only) and restores its pixels from
                // backgroundBitmap before the new fill is computed.
                if (pendingUndo) {
                    revertLastRestore();
                }
                // The seed colour is read at run time, after any revert, so the fill compares
                // against the pixel as it is now.
                floodFill(workBitmap, new Point(seedX, seedY), workBitmap.getPixel(seedX, seedY), 0);
                if (fillApplied) {
                    // commitStroke does not clear redo entries itself, so the redo branch is
                    // dropped here right after the fill is recorded.
                    commitStroke();
                    clearRedoHistory();
                    undoButton.setEnabled(true);
                    redoButton.setEnabled(false);
                }
                new Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                progressBar.setVisibility(View.INVISIBLE);
                                // The threshold controls are brought back only in auto area mode,
                                // since the magic wand path never hides them.
                                if (editMode == 4) {
                                    thresholdContainer.setVisibility(View.VISIBLE);
                                }
                                // accept touches again
                                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            }
                        },
                        100);
            }
        }, 100);
    }

    /**
     * Transparent black (0) is never similar to anything. Because fills write 0, cleared pixels
     * stop a fill and are never queued twice. Alpha is ignored otherwise. For example, with
     * tolerance 25, (200,100,50) and (220,90,70) differ by 20, 10 and 20, so they match.
     * (200,100,50) and (230,100,50) differ by 30 in red, so they do not.
     */
    public boolean isColorSimilar(int color1, int color2) {
        if (color1 == 0 || color2 == 0) {
            return false;
        }

        if (color1 == color2) {
            return true;
        }

        int redDiff = Math.abs(Color.red(color1) - Color.red(color2));
        int greenDiff = Math.abs(Color.green(color1) - Color.green(color2));
        int blueDiff = Math.abs(Color.blue(color1) - Color.blue(color2));

        if (redDiff <= colorTolerance && greenDiff <= colorTolerance && blueDiff <= colorTolerance) {
            return true;
        }
        return false;
    }

    /**
     * Scanline flood fill with a queue. Each dequeued point that still matches is widened into a
     * horizontal run: one cursor walks toward lower x starting at the point, the other toward
     * higher x starting one to its right. Each pixel in the run is set to newColor, recorded, and
     * has matching pixels directly above and below queued. Every comparison is against the seed
     * colour, not the neighbour, so the region stays within tolerance of the seed. The seed must
     * lie inside the bitmap.
     */
    public final void floodFill(Bitmap bitmap, Point seedPoint, int colorToReplace, int newColor) {
        // A transparent seed cannot match anything, so the fill is reported as not applied instead
        // of running.
        if (colorToReplace == 0) {
            fillApplied = false;
            return;
        }
        Queue<Point> pointQueue = new LinkedList<>();
        pointQueue.add(seedPoint);

        while (pointQueue.size() > 0) {
            Point currentPoint = pointQueue.poll();
            // A point can be queued several times by different runs. Once an earlier run has set
            // it to 0, it no longer matches and is skipped here.
            int currentColor = bitmap.getPixel(currentPoint.x, currentPoint.y);

            if (isColorSimilar(currentColor, colorToReplace)) {
                Point westPoint = new Point(currentPoint.x + 1, currentPoint.y);
                Point eastPoint = new Point(currentPoint.x, currentPoint.y);

                // eastPoint starts on the dequeued point itself and moves toward x = 0.
                while (eastPoint.x >= 0 && isColorSimilar(bitmap.getPixel(eastPoint.x, eastPoint.y), colorToReplace)) {
                    bitmap.setPixel(eastPoint.x, eastPoint.y, newColor);
                    currentStrokePoints.add(new Point(eastPoint.x, eastPoint.y));
                    if (eastPoint.y > 0 && isColorSimilar(bitmap.getPixel(eastPoint.x, eastPoint.y - 1), colorToReplace)) {
                        pointQueue.add(new Point(eastPoint.x, eastPoint.y - 1));
                    }

                    if (eastPoint.y < bitmap.getHeight() - 1 && isColorSimilar(bitmap.getPixel(eastPoint.x, eastPoint.y + 1), colorToReplace)) {
                        pointQueue.add(new Point(eastPoint.x, eastPoint.y + 1));
                    }
                    eastPoint.x--;
                }

                // westPoint starts one pixel right of the dequeued point, so that pixel is never
                // handled twice in one run.
                while (westPoint.x < bitmap.getWidth() && isColorSimilar(bitmap.getPixel(westPoint.x, westPoint.y), colorToReplace)) {
                    bitmap.setPixel(westPoint.x, westPoint.y, newColor);
                    currentStrokePoints.add(new Point(westPoint.x, westPoint.y));
                    if (westPoint.y > 0 && isColorSimilar(bitmap.getPixel(westPoint.x, westPoint.y - 1), colorToReplace)) {
                        pointQueue.add(new Point(westPoint.x, westPoint.y - 1));
                    }

                    if (westPoint.y < bitmap.getHeight() - 1 && isColorSimilar(bitmap.getPixel(westPoint.x, westPoint.y + 1), colorToReplace)) {
                        pointQueue.add(new Point(westPoint.x, westPoint.y + 1));
                    }
                    westPoint.x++;
                }
            }
        }
    }

    /**
     * Scans every pixel column by column and clears those within tolerance of colorToReplace,
     * recording each one. This takes width × height getPixel calls per tap, for example about
     * 875,000 for 1080×810, all on the main thread.
     */
    public void replaceSimilarColor(Bitmap bitmap, int colorToReplace, int newColor) {
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int currentColor = bitmap.getPixel(x, y);
                if (isColorSimilar(currentColor, colorToReplace)) {
                    bitmap.setPixel(x, y, newColor);
                    currentStrokePoints.add(new Point(x, y));
                }
            }
        }

        drawingImageView.invalidate();
    }

    // Also cleans up the bitmap data to free memory
    public void loadImageBitmap() {
        isScaled = false;
        // cleanup
        if (backgroundBitmap != null) {
            backgroundBitmap = null;
        }
        if (workBitmap != null) {
            workBitmap.recycle();
            workBitmap = null;
        }
        workCanvas = null;

        // set as source for scaling
        backgroundBitmap = createScaledBackground(true);
        // The local shadows the field until the copy below. It starts as the scaled background and
        // is replaced by the saved edit when one can be read.
        Bitmap originalBitmap = backgroundBitmap;

        if (loadSavedBitmap) {
            // load saved bitmap if available
            Bitmap savedBitmap = loadEditedBitmap();
            if (savedBitmap != null) {
                originalBitmap = savedBitmap;
            }

        }
        // store default imageBitmap for undo/redo
        this.originalBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);

        // create bitmap and canvas for drawing
        workBitmap = Bitmap.createBitmap(this.originalBitmap.getWidth(), this.originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        workCanvas = new Canvas(workBitmap);
        workCanvas.drawBitmap(this.originalBitmap, 0, 0, null);

        // set imageBitmap to drawing imageView
        drawingImageView.setImageBitmap(workBitmap);

        // Old history refers to the previous bitmaps, so it is dropped along with them.
        clearHistory();

        enterEraseMode();
    }

    /**
     * Ignored during a gesture, so the view's transform does not change under a stroke in
     * progress.
     */
    public void fitToScreen() {
        if (touchState == 0) {
            drawingImageView.fit();
        }
    }

    /**
     * NEW_TASK with CLEAR_TASK replaces the whole current task with StartActivity, so this
     * activity does not stay on the back stack.
     */
    public void goToStartActivity() {
        Intent intent = new Intent(this, StartActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Moves the newest entry of all four history lists onto the redo lists, then rebuilds
     * workBitmap from originalBitmap. For example, with three strokes, one undo leaves two to
     * replay and one to redo. Entries already baked into originalBitmap by commitStroke cannot be
     * undone.
     */
    public void undo() {
        if (touchState == 0) {
            fillApplied = false;
            // test if there are strokes that can be undone
            int steps = pathHistory.size();
            if (steps != 0) {
                // Undoing the last remaining entry disables undo until commitStroke or redo adds
                // one again.
                if (steps == 1) {
                    undoButton.setEnabled(false);
                }
                // add to redo history
                redoPoints.add(pointHistory.remove(steps - 1));
                redoPaths.add(pathHistory.remove(steps - 1));
                redoModes.add(strokeModes.remove(steps - 1));
                redoWidths.add(strokeWidths.remove(steps - 1));

                // reset real bitmap
                if (!redoButton.isEnabled()) {
                    redoButton.setEnabled(true);
                }
                redrawHistory(false);
            }
        }
    }

    /**
     * Mirror of undo: moves the newest redo entry back onto the history lists and replays
     * everything. All four lists are indexed with the redo size, which relies on the redo lists
     * staying the same length.
     */
    public void redo() {
        if (touchState == 0) {
            fillApplied = false;
            // test if there are strokes that can be redone
            int steps = redoPaths.size();
            if (steps != 0) {
                if (steps == 1) {
                    redoButton.setEnabled(false);
                }
                pointHistory.add(redoPoints.remove(steps - 1));
                pathHistory.add(redoPaths.remove(steps - 1));
                strokeModes.add(redoModes.remove(steps - 1));
                strokeWidths.add(redoWidths.remove(steps - 1));

                if (!undoButton.isEnabled()) {
                    undoButton.setEnabled(true);
                }
                redrawHistory(false);
            }
        }
    }

    /**
     * Empties both histories and disables both buttons. originalBitmap and workBitmap are left as
     * they are.
     */
    public void clearHistory() {
        undoButton.setEnabled(false);
        redoButton.setEnabled(false);
        pointHistory.clear();
        redoPoints.clear();
        pathHistory.clear();
        strokeWidths.clear();
        strokeModes.clear();
        redoPaths.clear();
        redoWidths.clear();
        redoModes.clear();
    }

    /**
     * Called whenever a new operation is recorded, because redo entries only make sense on top of
     * the history they were undone from.
     */
    public void clearRedoHistory() {
        // clear redo history
        redoButton.setEnabled(false);
        redoPoints.clear();
        redoPaths.clear();
        redoWidths.clear();
        redoModes.clear();
    }

    /**
     * Rebuilds the work bitmap from originalBitmap by replaying every stroke in history order.
     * Order matters because a restore stroke can bring back pixels that an earlier erase removed.
     * When cleanForSave is true, the green restore preview and the view refresh are skipped,
     * leaving clean pixels for saving.
     */
    public void redrawHistory(boolean cleanForSave) {
        // Clearing first matters because originalBitmap may contain transparency, and drawing over
        // the old content would leave erased pixels visible.
        workCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        workCanvas.drawBitmap(originalBitmap, 0, 0, null);

        Shader backgroundShader;
        for (int i = 0; i < pathHistory.size(); i++) {
            // Widths are stored as ints in bitmap pixels, so replay draws at the size the stroke
            // had when it was made, whatever the current zoom.
            int width = strokeWidths.get(i);
            int strokeMode = strokeModes.get(i);
            Paint paint = new Paint();
            paint.setMaskFilter(softEdge ? new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL) : new BlurMaskFilter(1, BlurMaskFilter.Blur.NORMAL));

            if (strokeMode == 1) {
                paint.setColor(Color.TRANSPARENT);
                paint.setStyle(Paint.Style.STROKE);
                paint.setAntiAlias(true);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                // SRC with a transparent colour writes transparency into the stroke area instead
                // of blending over it.
                paint.setXfermode((new PorterDuffXfermode(PorterDuff.Mode.SRC)));
                paint.setStrokeWidth(width);

            } else if (strokeMode == 2) {
                paint.setStrokeWidth(width);
                paint.setStyle(Paint.Style.STROKE);
                paint.setAntiAlias(true);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                // Restore replays sample backgroundBitmap at the same coordinates, so pixels
                // removed by earlier entries come back exactly.
                backgroundShader = new BitmapShader(backgroundBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                paint.setColor(Color.WHITE);
                paint.setShader(backgroundShader);
            } else if (strokeMode == 7) {
                // Lasso replay keeps only what lies inside the path. The current state is copied,
                // the canvas is cleared, the path is filled with an opaque default paint, and
                // SRC_IN draws the copy back only where that fill has coverage.
                Bitmap backupBitmap = this.workBitmap.copy(this.workBitmap.getConfig(), true);
                Canvas backupCanvas = new Canvas(backupBitmap);
                backupCanvas.drawBitmap(workBitmap, 0, 0, null);
                // This local canvas shadows the field but targets the same workBitmap.
                Canvas workCanvas = new Canvas(workBitmap);
                workCanvas.drawColor(0, PorterDuff.Mode.CLEAR); // Clear the canvas

                Paint paintWithOpacity = new Paint();
                workCanvas.drawPath(pathHistory.get(i), paintWithOpacity);
                paintWithOpacity.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                workCanvas.drawBitmap(backupBitmap, 0, 0, paintWithOpacity);
                // The lasso has already been applied, so the shared drawPath below is skipped.
                continue;
            } else {
                if (strokeMode == 6) {
                    // clear the pixels recorded by the fill
                    Vector<Point> strokePoints = pointHistory.get(i);
                    for (int j = 0; j < strokePoints.size(); j++) {
                        Point point = strokePoints.get(j);
                        workBitmap.setPixel(point.x, point.y, 0);
                    }
                }
                continue;
            }
            workCanvas.drawPath(pathHistory.get(i), paint);
        }
        if (!cleanForSave) {
            // In restore mode, the backgroundBitmap is drawn under the result with a translucent
            // green tint, so restorable areas stand out. This changes workBitmap itself, which is
            // why saveResult redraws first with cleanForSave true.
            if (editMode == 2) {
                Bitmap backupBitmap = this.workBitmap.copy(this.workBitmap.getConfig(), false);
                workCanvas.drawBitmap(backgroundBitmap, 0, 0, null);
                workCanvas.drawColor(Color.argb(150, 0, 255, 20));
                workCanvas.drawBitmap(backupBitmap, 0, 0, null);

            }
            drawingImageView.invalidate();
        }
    }

    /**
     * Applies a just-finished lasso to workBitmap, using the same keep-inside technique as the
     * lasso replay but with antialiasing and the blur filter, so with softEdge the kept area fades
     * out over about 10 pixels. It must run before commitStroke, which replaces currentPath.
     */
    public final void applySoftEdge() {
        Bitmap backupBitmap = this.workBitmap.copy(this.workBitmap.getConfig(), true);
        Canvas backupCanvas = new Canvas(backupBitmap);
        backupCanvas.drawBitmap(workBitmap, 0, 0, null);
        workCanvas.drawColor(0, PorterDuff.Mode.CLEAR); // Clear the canvas

        Paint paintWithOpacity = new Paint();
        paintWithOpacity.setMaskFilter(softEdge ? new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL) : new BlurMaskFilter(1, BlurMaskFilter.Blur.NORMAL));
        paintWithOpacity.setAntiAlias(true);
        workCanvas.drawPath(currentPath, paintWithOpacity);
        paintWithOpacity.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        workCanvas.drawBitmap(backupBitmap, 0, 0, paintWithOpacity);


        drawingImageView.invalidate();
    }

    /**
     * Replays only history entry 0 onto originalBitmap with the same per-mode rules as
     * redrawHistory. commitStroke calls it just before dropping that entry, so the effect survives
     * later redraws. The loop bound n = 1 means exactly one entry is baked per call.
     */
    public void applyFirstStrokeToOriginal() {
        Canvas canvas = new Canvas(originalBitmap);
        int n = 1;
        for (int i = 0; i < n; i++) {
            int width = strokeWidths.get(i);
            int strokeMode = strokeModes.get(i);
            Paint paint = new Paint();
            paint.setMaskFilter(softEdge ? new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL) : new BlurMaskFilter(1, BlurMaskFilter.Blur.NORMAL));

            if (strokeMode == 1) {
                paint.setColor(Color.TRANSPARENT);
                paint.setStyle(Paint.Style.STROKE);
                paint.setAntiAlias(true);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                paint.setStrokeWidth(width);

            } else if (strokeMode == 2) {
                paint.setStrokeWidth(width);
                paint.setStyle(Paint.Style.STROKE);
                paint.setAntiAlias(true);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                BitmapShader backgroundShader = new BitmapShader(backgroundBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                paint.setColor(Color.WHITE);
                paint.setShader(backgroundShader);
            } else if (strokeMode == 7) {
                Bitmap backupBitmap = this.originalBitmap.copy(this.originalBitmap.getConfig(), true);
                Canvas backupCanvas = new Canvas(backupBitmap);
                backupCanvas.drawBitmap(originalBitmap, 0, 0, null);
                Canvas originalCanvas = new Canvas(originalBitmap);
                originalCanvas.drawColor(0, PorterDuff.Mode.CLEAR); // Clear the canvas

                Paint paintWithOpacity = new Paint();
                paintWithOpacity.setAntiAlias(true);
                originalCanvas.drawPath(pathHistory.get(i), paintWithOpacity);
                // SRC_IN keeps backup pixels only where the lasso fill has coverage, which is what
                // clears everything outside the path.
                paintWithOpacity.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                originalCanvas.drawBitmap(backupBitmap, 0, 0, paintWithOpacity);
                continue;
            } else {
                if (strokeMode == 6) {
                    // clear the pixels recorded by the fill
                    Vector<Point> strokePoints = pointHistory.get(i);
                    for (int j = 0; j < strokePoints.size(); j++) {
                        Point point = strokePoints.get(j);
                        originalBitmap.setPixel(point.x, point.y, 0);
                    }
                }
                continue;
            }
            canvas.drawPath(pathHistory.get(i), paint);
        }

    }

    /**
     * Shows the width controls and a brush cursor in mode 2, and disables panning. When leaving
     * restore, editMode is changed before redrawHistory, because redrawHistory would otherwise
     * draw the green restore preview again.
     */
    public void enterAutoAreaMode() {
        if (editMode != 4) {
            // when the previous mode was not auto area,
            // set the flag that no fill procedure was done.
            fillApplied = false;
        }
        widthContainer.setVisibility(View.VISIBLE);
        thresholdContainer.setVisibility(View.INVISIBLE);

        bgButtonsLayout.setVisibility(View.INVISIBLE);


        if (editMode == 2) {
            editMode = 4;

            redrawHistory(false);
        }
        // The magic wand button also calls this method and then overrides editMode with 3, so both
        // tools share this cursor and layout.
        brushView.setMode(2);
        editMode = 4;
        drawingImageView.setPan(false);
        panEnabled = false;
        brushView.invalidate();
    }

    /**
     * Same pattern as enterAutoAreaMode: when leaving restore, editMode is switched first so the
     * redraw comes out without the green preview.
     */
    public void enterEraseMode() {
        widthContainer.setVisibility(View.VISIBLE);
        thresholdContainer.setVisibility(View.INVISIBLE);
        bgButtonsLayout.setVisibility(View.INVISIBLE);

        if (editMode == 2) {
            editMode = 1;

            redrawHistory(false);
        }
        drawingImageView.setPan(false);
        panEnabled = false;
        editMode = 1;
        brushView.setMode(1);
        brushView.invalidate();
    }

    /**
     * The tint is drawn only on the switch into restore. While in restore, redrawHistory draws it
     * again after each replay. The current result is layered on top of the green-tinted
     * background, so erased areas show the original photo tinted.
     */
    public void enterRestoreMode() {
        if (editMode != 2) {
            // when the previous mode was not restore,
            // show the background tinted under the image
            Bitmap backupBitmap = this.workBitmap.copy(this.workBitmap.getConfig(), false);
            workCanvas.drawBitmap(backgroundBitmap, 0, 0, null);
            workCanvas.drawColor(Color.argb(150, 0, 255, 20));
            workCanvas.drawBitmap(backupBitmap, 0, 0, null);
        }
        widthContainer.setVisibility(View.VISIBLE);
        thresholdContainer.setVisibility(View.INVISIBLE);
        bgButtonsLayout.setVisibility(View.INVISIBLE);

        drawingImageView.setPan(false);
        panEnabled = false;

        editMode = 2;
        brushView.setMode(1);
        brushView.invalidate();
    }

    /**
     * editMode is kept as it is, so the same tool resumes after another mode button re-disables
     * panning. While panEnabled is true, every touch goes to the view.
     */
    public void enterZoomMode() {
        drawingImageView.setPan(true);
        panEnabled = true;
        brushView.setMode(0);
        brushView.invalidate();
    }

    /**
     * Lasso uses brushView mode 3 for its on-screen outline. As in the other switches, editMode is
     * set before redrawHistory so the restore tint is not drawn again.
     */
    public void enterLassoMode() {
        widthContainer.setVisibility(View.VISIBLE);
        thresholdContainer.setVisibility(View.INVISIBLE);
        brushView.setMode(3);

        bgButtonsLayout.setVisibility(View.INVISIBLE);

        if (editMode == 2) {
            editMode = 7;
            redrawHistory(false);
        }
        editMode = 7;
        drawingImageView.setPan(false);
        panEnabled = false;
        brushView.invalidate();
    }

    /**
     * Shifts the cursor by the change in offset rather than placing it from scratch. For example,
     * an offset change from 250 to 300 adds 50 to centerY.
     */
    public void updateBrushOffset() {
        // update brush to slider value even though the y-offset has stayed the same
        float yPositionDifference = seekOffset - brushView.offsetY;
        brushView.centerY += yPositionDifference;
        brushView.offsetY = seekOffset;
        brushView.invalidate();
    }

    public void updateBrushWidth() {
        // adjust brush outline radius
        brushView.outlineRadius = brushWidth / 2;
        brushView.invalidate();
    }

    /**
     * Called before any touch can arrive, so startStroke and the fill methods always have a path
     * and a point list to write into.
     */
    public final void resetStrokeState() {
        currentPath = new Path();
        currentStrokePoints = new Vector<>();
    }

    /**
     * Only the reference is dropped; the bitmap object itself is untouched, since
     * BitmapHolder.bitmap may still point to it.
     */
    @Override
    public void onBackPressed() {
        if (this.sourceBitmap != null) {
            this.sourceBitmap = null;
        }
        super.onBackPressed();
    }

    /**
     * History lists and defaults are set before super.onCreate. Views are bound before
     * setupButtonListeners, and initScreenMetrics runs before loadImageBitmap, which needs the
     * screen size and calls clearHistory, which uses the undo and redo buttons.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        colorTolerance = 50;
        maxHistory = 10;
        strokeWidths = new Vector<>();
        lastX = 0.0f;
        lastY = 0.0f;
        strokeModes = new Vector<>();
        panEnabled = false;
        offsetSeekBar = null;
        pathHistory = new ArrayList<>();
        redoWidths = new Vector<>();
        redoModes = new Vector<>();
        redoPaths = new ArrayList<>();
        redoPoints = new ArrayList<>();
        softEdge = false;
        pointHistory = new ArrayList<>();
        widthSeekBar = null;
        seekOffset = 250;
        saveCount = 0;

        super.onCreate(savedInstanceState);
        // The photo passed in by the previous screen through the static holder.
        // createScaledBackground reads the holder again.
        sourceBitmap = BitmapHolder.bitmap;
        setContentView(R.layout.activity_eraseimage);
        // Runs on every creation, emptying AppConstants.tempFiles and deleting the temp directory
        // before editing starts.
        clearTempFiles();
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);
        resetStrokeState();
        widthContainer = (LinearLayout) findViewById(R.id.widthcontainer);
        thresholdContainer = (LinearLayout) findViewById(R.id.thresholdcontainer);
        thresholdContainer.setVisibility(View.INVISIBLE);
        bgButtonsLayout = (LinearLayout) findViewById(R.id.bg_buttons);
        drawingImageView = (TouchImageView) findViewById(R.id.drawingImageView);
        brushView = (BrushView) findViewById(R.id.brushContainingView);
        imageViewContainer = (RelativeLayout) findViewById(R.id.imageViewContainer);
        fitButton = (ImageView) findViewById(R.id.fitBtn);
        backButton = (ImageView) findViewById(R.id.backBtn);
        doneButton = (ImageView) findViewById(R.id.doneBtn);
        undoButton = (ImageView) findViewById(R.id.undoBtn);
        redoButton = (ImageView) findViewById(R.id.redoBtn);
        lassoButton = (LinearLayout) findViewById(R.id.lassoBtn);
        eraseButton = (LinearLayout) findViewById(R.id.eraseBtn);
        restoreButton = (LinearLayout) findViewById(R.id.restoreBtn);

        autoAreaButton = (LinearLayout) findViewById(R.id.autoareaBtn);
        softEdgeLayout = (LinearLayout) findViewById(R.id.softEdge);
        zoomButton = (LinearLayout) findViewById(R.id.zoomBtn);

        transButton = findViewById(R.id.trans_button);
        whiteButton = findViewById(R.id.white_button);
        blackButton = findViewById(R.id.black_button);

        offsetSeekBar = findViewById(R.id.offsetSeekBar);
        widthSeekBar = findViewById(R.id.widthSeekBar);

        bgButton = findViewById(R.id.bg_button);

        bgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bgButtonsLayout.setVisibility(View.VISIBLE);
                thresholdContainer.setVisibility(View.INVISIBLE);
                widthContainer.setVisibility(View.INVISIBLE);
            }
        });

        // The three background buttons only change the container behind the image, never the
        // bitmap, so they do not affect history or the saved result.
        transButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageViewContainer.setBackgroundResource(R.drawable.pattern);
            }
        });

        blackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageViewContainer.setBackgroundResource(R.color.transparent);
            }
        });

        whiteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageViewContainer.setBackgroundResource(R.drawable.white_pattern);
            }
        });



        initScreenMetrics();
        setupButtonListeners();
        loadSavedBitmap = true;
        loadImageBitmap();
        // The cursor starts at the screen centre; the offset is applied by brushView using the
        // offsetY set inside updateBrushPosition.
        updateBrushPosition(screenSize.x / 2, screenSize.y / 2);
        // Decides per event whether it is an edit or a view gesture. Edits need panning off and a
        // single pointer, unless the stroke has already passed touchThreshold moves. Brush and
        // lasso strokes build on DOWN, grow on MOVE and commit on UP, while fills act only on UP.
        // Every event is consumed.
        drawingImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();

                if (!panEnabled && (motionEvent.getPointerCount() == 1 || thresholdReached)) {
                    if (action == MotionEvent.ACTION_DOWN) {
                        strokeWithinImage = false;
                        // The view also sees DOWN, so a later switch to a view gesture continues
                        // from a known start point.
                        drawingImageView.onTouchEvent(motionEvent);
                        touchState = 1;
                        touchCount = 0;
                        thresholdReached = false;
                        // Modes 3 and 4 start no path here; they act once on release.
                        if (editMode == 1) {
                            startStroke((TouchImageView) view, workBitmap, motionEvent.getX(), motionEvent.getY());
                        } else if (editMode == 2) {
                            startStroke((TouchImageView) view, workBitmap, motionEvent.getX(), motionEvent.getY());
                        } else if (editMode == 7) {
                            startStroke((TouchImageView) view, workBitmap, motionEvent.getX(), motionEvent.getY());
                        }

                        if (editMode == 7) {
                            brushView.strokeStart(motionEvent.getX(), motionEvent.getY());
                        }
                        updateBrushPosition(motionEvent.getX(), motionEvent.getY());
                    } else if (action == MotionEvent.ACTION_MOVE) {
                        // Ignores moves after a gesture was handed to the view (touchState 5),
                        // until the next DOWN.
                        if (touchState == 1) {
                            lastX = motionEvent.getX();
                            lastY = motionEvent.getY();
                            if (editMode == 7) {
                                brushView.strokeTo(motionEvent.getX(), motionEvent.getY());
                            }
                            updateBrushPosition(lastX, lastY);
                            if (editMode == 1) {
                                continueStroke((TouchImageView) view, workBitmap, lastX, lastY);
                                if (editMode != 7) {
                                    drawBrushPreview();
                                }
                            } else if (editMode == 2) {
                                continueStroke((TouchImageView) view, workBitmap, lastX, lastY);
                                if (editMode != 7) {
                                    drawBrushPreview();
                                }
                            } else if (editMode == 7) {
                                continueStroke((TouchImageView) view, workBitmap, lastX, lastY);
                            }
                        }
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
                        if (touchState == 1) {
                            if (editMode == 4) {
                                // Auto area always fills with tolerance 25, overwriting the 50 set
                                // in onCreate, which the magic wand then also uses.
                                colorTolerance = 25;
                                handleFillTap(motionEvent.getX(), motionEvent.getY());
                            } else if (editMode == 3) {
                                handleMagicTap(motionEvent.getX(), motionEvent.getY());
                            } else if (editMode == 7 || editMode == 1 || editMode == 2) {
                                // touchCount is 0 for a tap without movement, so taps in brush or
                                // lasso modes record nothing.
                                if (touchCount > 0) {
                                    if (editMode == 7) {
                                        brushView.strokePath.reset();
                                        brushView.invalidate();
                                        if (strokeWithinImage) {
                                            // The lasso is applied to workBitmap here, while brush
                                            // strokes were already drawn during the moves by
                                            // drawBrushPreview.
                                            applySoftEdge();
                                        }
                                    }
                                    if (strokeWithinImage) {
                                        commitStroke();
                                    }
                                }
                            }
                        }
                        // Reset here as well as on DOWN, so a threshold from the finished stroke
                        // cannot let the next multi-finger event draw.
                        thresholdReached = false;
                        touchCount = 0;
                        touchState = 0;
                    }
                } else {
                    // When a second finger lands early in a stroke, the partial stroke is
                    // discarded. For brushes, the image is redrawn from history. The path is reset
                    // for brushes and lasso. touchState 5 marks the gesture as a view gesture until
                    // release.
                    if (touchCount > 0) {
                        if (editMode == 1 || editMode == 2) {
                            redrawHistory(false);
                            currentPath.reset();
                        } else if (editMode == 7) {
                            brushView.strokePath.reset();
                            brushView.invalidate();
                            currentPath.reset();
                        }
                        touchCount = 0;
                    }
                    drawingImageView.onTouchEvent(motionEvent);
                    touchState = 5;
                }
                // Any release also ends a view gesture, so touchState is back at 0 for undo, redo,
                // fit and save.
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
                    touchState = 0;
                }
                return true;
            }
        });
        // Progress is brushWidth − 20, so the default 70 shows as 50 and the maximum of 150 gives
        // a 170-pixel brush.
        widthSeekBar.setMax(150);
        widthSeekBar.setProgress((int) (brushWidth - 20));
        widthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                brushWidth = 20f + progress;
                updateBrushWidth();
            }
        });
        // Range 0..350 for the screen offset between finger and drawing point; progress starts at
        // the default 250.
        offsetSeekBar.setMax(350);

        offsetSeekBar.setProgress(seekOffset);
        offsetSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                seekOffset = progress;
                updateBrushOffset();
            }
        });
        // The banner is requested on every creation, while the interstitial is only created when
        // none exists yet.
        loadNativeBannerAd();
        if (this.interstitialAd == null) {
            loadInterstitialAd();
        }
    }

    /**
     * Requests one native banner. On failure, both the loading text and the banner area are
     * hidden. On success, only the text is hidden, and a 50-height rendered ad view is added to
     * the container. The lookups are wrapped in try/catch so a missing view only logs a stack
     * trace.
     */
    public void loadNativeBannerAd() {
        nativeBannerAd = new NativeBannerAd(this, getResources().getString(R.string.fb_native_banner_2));
        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                try {
                    findViewById(R.id.textLoad).setVisibility(View.GONE);
                    findViewById(R.id.dBanner).setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                try {
                    findViewById(R.id.textLoad).setVisibility(View.GONE);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Inflate Native Banner Ad into Container
                View adView = NativeBannerAdView.render(EraseImageActivity.this, nativeBannerAd, NativeBannerAdView.Type.HEIGHT_50);
                LinearLayout nativeBannerAdContainer = findViewById(R.id.native_banner_ad_container);
                nativeBannerAdContainer.addView(adView);

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };
        nativeBannerAd.setAdListener(nativeAdListener);
        // load the ad
        nativeBannerAd.loadAd();

    }


    /**
     * The interstitial is created with the application context. Dismissing it calls saveResult, so
     * when the ad is shown from the done button the save runs after the user closes it.
     */
    public void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this.getApplicationContext(), getString(R.string.fb_Interstitial));
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                saveResult();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };
        // Load a new interstitial.
        interstitialAd.loadAd();
        interstitialAd.setAdListener(interstitialAdListener);
    }

    /**
     * No editing state is written to the bundle; strokes and bitmaps are rebuilt from the holder
     * and the saved file on recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

    }

    /**
     * Destroys both ads and drops the bitmap references, including the static resultBitmap,
     * without recycling any bitmap, so objects still shared through BitmapHolder stay usable.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (nativeBannerAd != null) {
            nativeBannerAd.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        if (originalBitmap != null) {
            this.originalBitmap = null;
        }
        if (sourceBitmap != null) {
            this.sourceBitmap = null;
        }
        if (backgroundBitmap != null) {
            this.backgroundBitmap = null;
        }
        if (workBitmap != null) {
            this.workBitmap = null;
        }
        if (resultBitmap != null) {
            resultBitmap = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only an OK result for request code 888 finishes this screen and passes RESULT_OK on;
        // other codes or results are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode != 888) {
                return;
            }
            setResult(RESULT_OK);
            finish();
        }

    }

    /**
     * The screen-to-bitmap mapping used throughout is bitmap = (screen − getImageTransform()) /
     * getImageZoom().
     */
    public float getImageZoom() {
        return drawingImageView.getCurrentZoom();
    }

    public PointF getImageTransform() {
        return drawingImageView.getTransForm();
    }

    /**
     * Takes the newest history entry and, only if it is a fill (mode 6), writes each recorded
     * pixel back from backgroundBitmap into workBitmap, then removes the entry from all four
     * lists. Brush and lasso entries are left in place. It expects a non-empty history. Redo lists
     * are not touched.
     */
    public void revertLastRestore() {


        int lastIndex = pathHistory.size() - 1;
        int lastStrokeMode = strokeModes.get(lastIndex);

        if (lastStrokeMode == 6) {
            Vector<Point> lastStrokePoints = pointHistory.get(lastIndex);
            for (int j = 0; j < lastStrokePoints.size(); j++) {
                Point point = lastStrokePoints.get(j);
                int originalPixel = backgroundBitmap.getPixel(point.x, point.y);
                workBitmap.setPixel(point.x, point.y, originalPixel);
            }
            // Remove the last fill operation data from the history
            pointHistory.remove(lastIndex);
            pathHistory.remove(lastIndex);
            strokeModes.remove(lastIndex);
            strokeWidths.remove(lastIndex);
        }
    }


    // loads previous bitmap from temp file location
    public Bitmap loadEditedBitmap() {
        try {
            FileInputStream fis = openFileInput("BITMAP_EDITED");
            Bitmap b = BitmapFactory.decodeStream(fis);
            fis.close();
            return b;
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return null;
    }

    /**
     * Clears the in-memory temp file list and hands the temp directory under external storage to
     * AppConstants.deleteRecursive.
     */
    public final void clearTempFiles() {
        AppConstants.tempFiles.clear();
        File dir = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/" + AppConstants.tempDirName);
        AppConstants.deleteRecursive(dir);
    }

    /**
     * Wires the toolbar. Mode buttons call the enter methods, undo, redo and fit go through
     * methods that check touchState, and done either shows a loaded interstitial, whose dismissal
     * saves, or saves at once.
     */
    public void setupButtonListeners() {
        fitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fitToScreen();
            }

        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToStartActivity();
            }
        });

        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                undo();
            }
        });

        redoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                redo();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the ad is shown, the save is deferred to onInterstitialDismissed; if it is
                // not loaded, the save starts immediately.
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                } else {
                    saveResult();
                }
            }
        });

        lassoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                enterLassoMode();
            }
        });

        eraseButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                enterEraseMode();
            }
        });

        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enterRestoreMode();
            }
        });

        autoAreaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enterAutoAreaMode();
            }
        });

        // Magic wand: entered as auto area is (dot cursor, no pan), then taps clear similar colours
        // everywhere.
        findViewById(R.id.magicBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enterAutoAreaMode();
                editMode = 3;
            }
        });

        softEdgeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opacity 0.55 marks the option as off and 1.0 as on. The flag is read by every
                // later paint, including replays of older strokes.
                if (softEdge) {
                    softEdge = false;
                    softEdgeLayout.setAlpha(0.55f);
                } else {
                    softEdge = true;
                    softEdgeLayout.setAlpha(1.0f);
                }
            }
        });

        zoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enterZoomMode();
            }
        });
    }

    /**
     * Scales the source so its longer side fills the screen in that dimension. For example,
     * 4000×3000 on a 1080×2000 screen gives 1080×810 at scale 0.27, and 3000×4000 gives 1500×2000
     * at scale 0.5. Small images are never enlarged: 800×600 would need 1080 wide, so the source
     * itself is returned and isScaled stays false.
     */
    public Bitmap createScaledBackground(boolean z) {
        sourceBitmap = BitmapHolder.bitmap;
        float width = sourceBitmap.getWidth();
        float height = sourceBitmap.getHeight();

        float newWidth;
        float newHeight;
        if (width > height) {
            newWidth = screenWidth;
            newHeight = (newWidth * height) / width;
        } else {
            newHeight = screenHeight;
            newWidth = (newHeight * width) / height;
        }
        // only scale down, never up
        if (newWidth > width || newHeight > height) {
            return this.sourceBitmap;
        }
        Bitmap bgBitmap = Bitmap.createBitmap((int) newWidth, (int) newHeight, Bitmap.Config.ARGB_8888);
        Canvas bgCanvas = new Canvas(bgBitmap);
        float srcScaleFactor = newWidth / width;
        // Because newHeight equals height × scale in both branches up to float rounding, this
        // offset is about zero, so the image starts at the top edge.
        float translateY = (newHeight - (height * srcScaleFactor)) / 2;

        Matrix matrix = new Matrix();
        matrix.postTranslate(0, translateY);
        // preScale after postTranslate makes the scale apply first to source points, then the
        // translation.
        matrix.preScale(srcScaleFactor, srcScaleFactor);

        Paint bgPaint = new Paint();
        bgPaint.setFilterBitmap(true);
        bgCanvas.drawBitmap(sourceBitmap, matrix, bgPaint);

        isScaled = true;
        return bgBitmap;
    }

    /**
     * Saving is skipped while a touch is active. In restore mode, the green preview is removed by
     * redrawing with cleanForSave true, the result is built, and then the preview is drawn back so
     * the screen looks unchanged.
     */
    public void saveResult() {
        // Ignored during a gesture, so a half-drawn stroke is never saved.
        if (touchState == 0) {
            if (editMode == 2) {
                // redraw without the restore preview
                redrawHistory(true);
                // The mask is built from the clean pixels, while the tint that follows changes
                // only the on-screen workBitmap.
                prepareEraseMask();
                // reenable preview mask without redraw
                Bitmap backupBitmap = this.workBitmap.copy(this.workBitmap.getConfig(), false);
                workCanvas.drawBitmap(backgroundBitmap, 0, 0, null);
                workCanvas.drawColor(Color.argb(150, 0, 255, 20));
                workCanvas.drawBitmap(backupBitmap, 0, 0, null);
            } else {
                prepareEraseMask();
            }
            // start the result save task
            new SaveEditTask().execute();
        }
    }

    /**
     * Publishes resultBitmap through BitmapHolder either way. If PhotoEditActivity.editMode is 2,
     * this screen returns result code 5 and closes. Otherwise it opens a new PhotoEditActivity and
     * stays on the back stack.
     */
    public void openPhotoEdit(Bitmap bitmap, int i) {
        if (PhotoEditActivity.editMode == 2) {
            BitmapHolder.bitmap = resultBitmap;
            setResult(5);
            finish();
            return;
        }
        BitmapHolder.bitmap = resultBitmap;
        startActivity(new Intent(this, PhotoEditActivity.class));
    }

}
