/*
 * Tests the cut-out editor. open() hands it a cut-out through the static
 * EraseImageActivity.resultBitmap and resets editMode before building. The tests check the
 * background strip: resource backgrounds, a colour picker dialog and a gallery chooser on request
 * 9. They also check drag and pinch transforms, the opacity slider, the round trip to the eraser
 * on request 5, and saving into the static savedBitmap before the sticker screen opens. Helpers
 * build one- and two-finger events and search the view tree for a view type.
 */
package com.gardevo.backgrounderaser.autocutpastephoto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.BackgroundAdapter;
import com.ColorDialogBuilder;
import com.gardevo.backgrounderaser.autocutpastephoto.Activites.AddStickerTextActivity;
import com.gardevo.backgrounderaser.autocutpastephoto.Activites.EraseImageActivity;
import com.gardevo.backgrounderaser.autocutpastephoto.Activites.PhotoEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * Native graphics makes getPixel return real drawn values for the frame and saved bitmaps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditActivityTest {

    /** A 100x100 cut-out: transparent with a red 40x40 square in the middle. */
    private static Bitmap cutOut(int color) {
        // A new bitmap starts transparent, and x, y 30..69 give the 40x40 square centred in
        // 100x100.
        Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        for (int x = 30; x < 70; x++) for (int y = 30; y < 70; y++) b.setPixel(x, y, color);
        return b;
    }

    private static PhotoEditActivity open(Bitmap cut) {
        EraseImageActivity.resultBitmap = cut;
        PhotoEditActivity.editMode = 0;
        return Robolectric.buildActivity(PhotoEditActivity.class).setup().get();
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time and event time are both 0, and the event is recycled once dispatched.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Two fingers at (100,100) and (x2,100). */
    private static void touch2(View v, int action, float x2) {
        // Pointer 0 stays at (100,100), so the finger spacing is x2 - 100.
        MotionEvent.PointerProperties[] pp = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        pp[1].id = 1;
        MotionEvent.PointerCoords[] pc = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        pc[0].x = pc[0].y = pc[1].y = 100;
        pc[1].x = x2;
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * Depth-first and pre-order: returns the first view of the type, the root included, or null
     * when there is none.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) return t;
        }
        return null;
    }

    private static int resId(ImageView v) {
        // Uses Robolectric's record of the resource id a drawable was loaded from.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void stripSetsDrawableColourAndGalleryBackgrounds() {
        PhotoEditActivity a = open(cutOut(Color.RED));
        RecyclerView strip = a.findViewById(R.id.bg);
        BackgroundAdapter adapter = (BackgroundAdapter) strip.getAdapter();
        int[] expected = {R.drawable.color1, R.drawable.gallery1, R.drawable.bg_9, R.drawable.bg_1,
                R.drawable.bg_2, R.drawable.bg_3, R.drawable.bg_4, R.drawable.bg_5, R.drawable.bg_6,
                R.drawable.bg_7, R.drawable.bg_8, R.drawable.bg1, R.drawable.bg_10, R.drawable.bg_11,
                R.drawable.bg_12, R.drawable.bg_13, R.drawable.bg_14, R.drawable.bg_15, R.drawable.bg_16,
                R.drawable.bg_17, R.drawable.bg_18, R.drawable.bg_19, R.drawable.bg_20, R.drawable.bg_21,
                R.drawable.bg_22, R.drawable.bg_23, R.drawable.bg_24, R.drawable.bg_25, R.drawable.bg_26,
                R.drawable.bg_27, R.drawable.bg_28, R.drawable.bg_29};
        // Item 0 is the colour picker, item 1 the gallery chooser and items 2..31 the 30
        // background drawables, in exactly this order.
        assertEquals(32, adapter.getItemCount());
        for (int i = 0; i < 32; i++) assertEquals(expected[i], adapter.items.get(i).getResourceId());
        ImageView frame = a.findViewById(R.id.selectedframe);

        // Position 2 is the first real background. Clicking it shows the same drawable on the
        // selected frame.
        ImageView item2 = (ImageView) strip.findViewHolderForAdapterPosition(2).itemView;
        assertEquals(R.drawable.bg_9, resId(item2));
        item2.performClick();
        assertEquals(R.drawable.bg_9, resId(frame));

        // item 0: colour picker; touch the circle of column 3, row 0 and press OK
        strip.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Idling lets the colour dialog show before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ColorDialogBuilder.PaletteView palette = find(dialog.getWindow().getDecorView(), ColorDialogBuilder.PaletteView.class);
        // Each palette cell is width / columns wide. x = 3.5 cells and y = half a cell is the
        // centre of column 3, row 0, counting from 0.
        float cell = palette.getWidth() / (float) palette.columns;
        int picked = palette.colorAt(3.5f * cell, cell / 2);
        assertNotEquals(0, picked);
        touch(palette, MotionEvent.ACTION_DOWN, 3.5f * cell, cell / 2);
        touch(palette, MotionEvent.ACTION_UP, 3.5f * cell, cell / 2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK puts the picked colour on the frame's background and clears its image.
        assertEquals(picked, ((ColorDrawable) frame.getBackground()).getColor());
        Drawable d = frame.getDrawable(); // setImageBitmap(null) leaves an empty BitmapDrawable
        assertTrue(d == null || d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() == null);

        // item 1: gallery chooser, its answer is shown on the frame
        strip.findViewHolderForAdapterPosition(1).itemView.performClick();
        IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(9, req.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, req.intent.getAction());
        Intent inner = req.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, inner.getAction());
        assertEquals("image/*", inner.getType());
        Uri uri = StartActivityTest.picture("7");
        // A cancelled result leaves the frame's bitmap null. Only RESULT_OK stores the Uri and
        // shows the picture.
        a.onActivityResult(9, Activity.RESULT_CANCELED, new Intent().setData(uri));
        assertNull(((BitmapDrawable) frame.getDrawable()).getBitmap());
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals(uri, PhotoEditActivity.selectedImageUri);
        Bitmap shown = ((BitmapDrawable) frame.getDrawable()).getBitmap();
        assertEquals(30, shown.getWidth());
        assertEquals(20, shown.getHeight());
        assertEquals(Color.RED, shown.getPixel(7, 5));
    }

    @Test
    public void dragAndPinchMoveScaleCutOutAndSliderSetsOpacity() {
        PhotoEditActivity a = open(cutOut(Color.RED));
        View image = a.findViewById(R.id.image);
        touch(image, MotionEvent.ACTION_DOWN, 100, 100);
        touch(image, MotionEvent.ACTION_MOVE, 130, 80);
        touch(image, MotionEvent.ACTION_MOVE, 150, 90);
        touch(image, MotionEvent.ACTION_UP, 150, 90);
        assertEquals(50f, image.getTranslationX(), 0.01f);
        assertEquals(-10f, image.getTranslationY(), 0.01f);
        // two fingers spread from 100 to 200 px apart: scale 2, position kept
        touch(image, MotionEvent.ACTION_DOWN, 100, 100);
        // The spacing goes from 100 to 200 px, giving scale 200 / 100 = 2. Pointer 0 does not
        // move, so translation x stays 50.
        touch2(image, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200);
        touch2(image, MotionEvent.ACTION_MOVE, 300);
        assertEquals(2f, image.getScaleX(), 0.01f);
        assertEquals(2f, image.getScaleY(), 0.01f);
        assertEquals(50f, image.getTranslationX(), 0.01f);

        android.widget.SeekBar seek = a.findViewById(R.id.seekbar);
        a.findViewById(R.id.text_img).performClick();
        assertEquals(View.VISIBLE, seek.getVisibility());
        seek.setProgress(128);
        // Progress is read as alpha out of 255: 128 gives about 0.502.
        assertEquals(128 / 255f, image.getAlpha(), 0.001f);
    }

    @Test
    public void eraseAgainShowsTheEraserResult() {
        PhotoEditActivity a = open(cutOut(Color.RED));
        a.findViewById(R.id.erase_img).performClick();
        assertEquals(2, PhotoEditActivity.editMode);
        IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(5, req.requestCode);
        assertEquals(EraseImageActivity.class.getName(), req.intent.getComponent().getClassName());
        Bitmap again = cutOut(Color.GREEN);
        EraseImageActivity.resultBitmap = again;
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, null);
        assertSame(again, ((BitmapDrawable) ((ImageView) a.findViewById(R.id.image)).getDrawable()).getBitmap());
    }

    @Test
    public void saveDrawsTheFrameAndOpensStickers() {
        PhotoEditActivity a = open(cutOut(Color.RED));
        a.findViewById(R.id.save).performClick();
        Bitmap saved = PhotoEditActivity.savedBitmap;
        View frame = a.findViewById(R.id.frame);
        assertEquals(frame.getWidth(), saved.getWidth());
        assertEquals(a.getResources().getColor(R.color.text), saved.getPixel(2, 2));
        assertEquals(Color.RED, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
        assertEquals(1, PhotoEditActivity.editMode);
        assertEquals(AddStickerTextActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
