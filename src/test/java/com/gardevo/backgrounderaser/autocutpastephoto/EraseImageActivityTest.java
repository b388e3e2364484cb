/*
 * Runs EraseImageActivity under Robolectric on synthetic bitmaps and checks the pixels it leaves
 * in workBitmap, where 0 means fully transparent, that is, erased. open() puts the source in the
 * static BitmapHolder slot and resets the static result and edit mode before building the
 * activity. touch() and gesture() turn bitmap coordinates into screen touches using the view's
 * current zoom and translation. They, like click(), then advance the main looper so queued work
 * has run before the assertions. The tests cover offset erasing with undo, redo and a ten-step
 * history, zoom dragging, lasso, auto area, magic wand and the Done hand-off.
 */
package com.gardevo.backgrounderaser.autocutpastephoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.BitmapHolder;
import com.gardevo.backgrounderaser.autocutpastephoto.Activites.EraseImageActivity;
import com.gardevo.backgrounderaser.autocutpastephoto.Activites.PhotoEditActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

// 320x800 screen: the 100x100 pictures are shown at zoom 3.2, so the cursor offset stays in view
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h800dp")
public class EraseImageActivityTest {
    static final int RED = Color.RED, BLUE = Color.BLUE;
    /**
     * Set by open() in every test; controller is kept so the last test can drive the activity's
     * lifecycle.
     */
    EraseImageActivity a;
    ActivityController<EraseImageActivity> controller;

    /**
     * A new ARGB_8888 bitmap filled with one colour. With colour 0 it is fully transparent, which
     * the first test uses as a blank target for drawing the cursor view.
     */
    static Bitmap picture(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /**
     * Bounds are half-open, so rect(b, RED, 10, 10, 25, 40) paints x 10..24 and y 10..39.
     */
    static void rect(Bitmap b, int color, int l, int t, int r, int bottom) {
        for (int x = l; x < r; x++) for (int y = t; y < bottom; y++) b.setPixel(x, y, color);
    }

    /**
     * The static result and edit mode are also set by the other tests, so they are cleared before
     * each build.
     */
    void open(Bitmap source) {
        BitmapHolder.bitmap = source;
        EraseImageActivity.resultBitmap = null;
        PhotoEditActivity.editMode = 0;
        controller = Robolectric.buildActivity(EraseImageActivity.class).setup();
        a = controller.get();
    }

    void click(int id) {
        a.findViewById(id).performClick();
        // Advancing 300 ms of main-looper time lets work the click posts or delays run before the
        // next assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * Reads the working bitmap, which is at display size: a 640-wide source gives a 320-wide
     * workBitmap in the last test.
     */
    int px(int x, int y) {
        return a.workBitmap.getPixel(x, y);
    }

    /** Down at the first bitmap point, moves through the rest, up: the finger is `lift` px below. */
    void touch(float lift, float... p) {
        // Lift moves the finger below the target point, so the activity's offset cursor, not the
        // finger, sits on the bitmap points given.
        gesture(lift, false, p);
    }

    /** As touch, but a second finger lands in place of the lift when `secondFinger` is set. */
    void gesture(float lift, boolean secondFinger, float... p) {
        // Screen point = translation + (bitmap coordinate + 0.5) * zoom, and the 0.5 aims at the
        // pixel's centre.
        float z = a.drawingImageView.getCurrentZoom();
        PointF t = a.drawingImageView.getTransForm();
        long down = SystemClock.uptimeMillis();
        // For six values the loop sends DOWN at point 0, MOVE at points 1 and 2, then UP at i ==
        // 6. j = min(i, length - 2) makes that last event repeat point 2.
        for (int i = 0; i <= p.length; i += 2) {
            int j = Math.min(i, p.length - 2);
            // With secondFinger, the final event becomes a second finger landing instead of the
            // UP. It carries two pointers, the second 100 px to the right of the first.
            boolean both = secondFinger && i == p.length;
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : both ? MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT
                    : i == p.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            fingers[1].id = 1;
            at[0].x = t.x + (p[j] + .5f) * z;
            at[0].y = t.y + (p[j + 1] + .5f) * z + lift;
            at[1].x = at[0].x + 100;
            at[1].y = at[0].y;
            // Event time down + i keeps the events in order. The pointer count is 2 only for the
            // second-finger event, so otherwise only the first pointer is read.
            a.drawingImageView.dispatchTouchEvent(MotionEvent.obtain(down, down + i, action, both ? 2 : 1, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * Stroke along y = 20 with the finger 250 px lower. At zoom 3.2 that is about 78 bitmap px, so
     * y ≈ 98 stays red. The brush is about 22 px wide, so (3,25) is cleared but (50,45) is not.
     */
    @Test
    public void eraseAtOffsetCursorUndoRedoAndTenStepHistory() {
        open(picture(100, 100, RED));
        touch(250, 5, 20, 50, 20, 95, 20);
        assertEquals(0, px(50, 20));
        Bitmap cursor = picture(a.brushView.getWidth(), a.brushView.getHeight(), 0);
        a.brushView.draw(new Canvas(cursor));
        assertEquals(RED, cursor.getPixel((int) a.brushView.centerX, (int) a.brushView.centerY)); // the finger's dot
        assertEquals(0, px(3, 25));
        assertEquals(RED, px(50, 45)); // brush 70/3.2 px wide
        assertEquals(RED, px(50, 98)); // under the finger
        click(R.id.undoBtn);
        assertEquals(RED, px(50, 20));
        click(R.id.redoBtn);
        assertEquals(0, px(50, 20));

        // ten more strokes: the first is baked into the original and leaves the history
        for (int i = 0; i < 10; i++) touch(250, 70, 5, 70, 50, 70, 95);
        // Eleven strokes were made, but only the last ten can be undone. After ten undos the undo
        // button is disabled, the horizontal stroke remains and the vertical one at x = 70 is
        // gone.
        for (int i = 0; i < 10; i++) click(R.id.undoBtn);
        assertFalse(a.undoButton.isEnabled());
        assertEquals(0, px(50, 20));
        assertEquals(RED, px(70, 50));
        for (int i = 0; i < 10; i++) click(R.id.redoBtn);
        assertEquals(0, px(50, 20));
        assertEquals(0, px(70, 50));
        // (50,60) lies on neither stroke, so redoing all ten leaves it red.
        assertEquals(RED, px(50, 60));
    }

    /**
     * In zoom mode a drag from (10,10) to (30,40) shifts the translation by (20,30) times the zoom
     * and erases nothing. Fit restores the first translation.
     */
    @Test
    public void zoomModeDragsTheImageAndFitBringsItBack() {
        open(picture(100, 100, RED));
        PointF fitted = a.drawingImageView.getTransForm();
        float z = a.drawingImageView.getCurrentZoom();
        click(R.id.zoomBtn);
        touch(0, 10, 10, 30, 40);
        assertEquals(fitted.x + 20 * z, a.drawingImageView.getTransForm().x, 0.5f);
        assertEquals(fitted.y + 30 * z, a.drawingImageView.getTransForm().y, 0.5f);
        assertEquals(RED, px(20, 25)); // a drag, not a stroke
        click(R.id.fitBtn);
        assertEquals(fitted.x, a.drawingImageView.getTransForm().x, 0.01f);
        assertEquals(fitted.y, a.drawingImageView.getTransForm().y, 0.01f);
    }

    /**
     * Offset 0 puts the lasso on the finger itself.
     */
    @Test
    public void lassoKeepsTheInside() {
        open(picture(100, 100, RED));
        a.offsetSeekBar.setProgress(0);
        click(R.id.lassoBtn);
        // a second finger ends this lasso early; its contour is dropped, not added to the next
        gesture(0, true, 2, 2, 15, 2, 15, 15, 2, 15);
        // (5,5) is inside the interrupted contour but stays red, so nothing was cut. The closed
        // 20..80 square then keeps its inside and clears everything outside it, and one undo
        // brings (5,5) back.
        assertEquals(RED, px(5, 5));
        touch(0, 20, 20, 80, 20, 80, 80, 20, 80, 20, 20);
        assertEquals(RED, px(50, 50));
        assertEquals(RED, px(25, 75));
        assertEquals(0, px(5, 5));
        assertEquals(0, px(95, 50));
        assertEquals(0, px(50, 90));
        click(R.id.undoBtn);
        assertEquals(RED, px(5, 5));
    }

    /**
     * After an erased stroke at y = 20, a full-image lasso is drawn in restore mode. Done must
     * still return that stroke cleared, and no pixel in the result may have any green.
     */
    @Test
    public void lassoAfterRestoreLeavesTheRestorePreview() {
        open(picture(100, 100, RED));
        touch(250, 40, 20, 60, 20);
        click(R.id.restoreBtn);
        a.offsetSeekBar.setProgress(0);
        click(R.id.lassoBtn);
        touch(0, 0, 0, 99, 0, 99, 99, 0, 99, 0, 0);
        // Running AsyncTasks on the calling thread means resultBitmap is set by the time the Done
        // click returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        click(R.id.doneBtn);
        Bitmap r = EraseImageActivity.resultBitmap;
        assertEquals(0, Color.alpha(r.getPixel(50, 20)));
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 100; y++) {
                assertEquals(0, Color.green(r.getPixel(x, y)));
            }
        }
        assertEquals(RED, r.getPixel(50, 50));
    }

    /**
     * The three similarity checks work per channel. Against RED, (235,15,0) differs by 20, 15 and
     * 0, all within 25. Auto area seeded at (15,15) therefore clears both joined blocks, 10..39
     * wide, but not the separate block at 60..89.
     */
    @Test
    public void autoAreaFillsConnectedRegionMagicWandEverySimilarColour() {
        Bitmap b = picture(100, 100, BLUE);
        rect(b, RED, 10, 10, 25, 40);
        rect(b, Color.rgb(235, 15, 0), 25, 10, 40, 40); // similar within the tolerance 25
        rect(b, RED, 60, 60, 90, 90);
        open(b);
        click(R.id.autoareaBtn);
        touch(66, 15, 15);
        assertEquals(0, px(10, 10));
        assertEquals(0, px(39, 39));
        assertEquals(RED, px(60, 60));
        assertEquals(BLUE, px(50, 50));
        // background: the fill reaches every edge and stops at the other block
        touch(66, 50, 50);
        // A fill seeded on the blue background clears the corners and the middle of each edge,
        // while the red block it surrounds stays.
        for (int xy : new int[]{0, 50, 99}) {
            assertEquals(0, px(xy, 0));
            assertEquals(0, px(0, xy));
            assertEquals(0, px(xy, 99));
            assertEquals(0, px(99, xy));
        }
        assertEquals(RED, px(60, 60));
        assertEquals(RED, px(89, 89));
        click(R.id.undoBtn);
        // Two undos undo both auto-area fills.
        click(R.id.undoBtn);
        assertEquals(RED, px(10, 10));

        click(R.id.magicBtn);
        // Magic wand seeded in the lone block clears every similar colour, including the blocks
        // that are not connected to it, and leaves blue untouched.
        touch(66, 70, 70);
        assertEquals(0, px(60, 60));
        assertEquals(0, px(10, 10));
        assertEquals(0, px(39, 39));
        assertEquals(BLUE, px(50, 50));
        assertEquals(BLUE, px(0, 0));

        // tolerance per channel, alpha ignored, transparent never matches
        assertTrue(a.isColorSimilar(Color.rgb(200, 100, 0), Color.argb(9, 225, 75, 25)));
        // (200,100,0) against (225,75,25) differs by exactly 25 per channel and passes despite
        // alpha 9. A red difference of 26 fails, and a transparent first colour fails even against
        // itself.
        assertFalse(a.isColorSimilar(Color.rgb(200, 100, 0), Color.rgb(226, 100, 0)));
        assertFalse(a.isColorSimilar(0, Color.rgb(0, 0, 10)));
        assertFalse(a.isColorSimilar(0, 0));
    }

    /**
     * The 640x320 source is worked on at 320x160, so work coordinates double in the result. The
     * erase at work y = 80 lands on y = 160, and the restore from x 5 to 60 covers about 10..120.
     * That leaves (40,160) red and (250,160) and (500,160) clear.
     */
    @Test
    public void restoreThenDoneHandsOnFullSizeCutOutOrReturnsToEditor() {
        Bitmap b = picture(640, 320, BLUE); // shown as 320x160 on the 320-wide screen
        rect(b, RED, 0, 0, 320, 320);
        open(b);
        assertEquals(320, a.workBitmap.getWidth());
        touch(250, 5, 80, 160, 80, 315, 80);
        click(R.id.restoreBtn);
        touch(250, 5, 80, 60, 80);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        click(R.id.doneBtn);

        Bitmap r = EraseImageActivity.resultBitmap;
        assertEquals(640, r.getWidth());
        assertEquals(320, r.getHeight());
        assertEquals(RED, r.getPixel(40, 160)); // restored
        assertEquals(0, r.getPixel(500, 160)); // erased: clear, no green preview
        assertEquals(0, r.getPixel(250, 160));
        assertEquals(BLUE, r.getPixel(500, 10));
        assertEquals(RED, r.getPixel(100, 300));
        // The full-size result is also placed back in BitmapHolder and passed on to the editor.
        assertSame(r, BitmapHolder.bitmap);
        assertEquals(PhotoEditActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        controller.pause().stop().restart().start().resume(); // the user leaves and comes back
        PhotoEditActivity.editMode = 2; // the editor opened the eraser for request 5
        // With editMode 2, Done returns result code 5 and finishes instead of starting the editor.
        click(R.id.doneBtn);
        assertEquals(640, EraseImageActivity.resultBitmap.getWidth());
        assertEquals(5, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }
}
