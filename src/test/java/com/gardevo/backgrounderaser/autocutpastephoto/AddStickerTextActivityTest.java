package com.gardevo.backgrounderaser.autocutpastephoto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.StickerView;
import com.TextOverlayView;
import com.gardevo.backgrounderaser.autocutpastephoto.Activites.AddStickerTextActivity;
import com.gardevo.backgrounderaser.autocutpastephoto.Activites.PhotoEditActivity;

import it.sephiroth.android.library.widget.HListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddStickerTextActivityTest {
    private AddStickerTextActivity a;

    private void open(Bitmap picture) {
        PhotoEditActivity.savedBitmap = picture;
        a = Robolectric.buildActivity(AddStickerTextActivity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static float[] at(StickerView s, float x, float y) {
        float[] p = {x, y};
        s.matrix.mapPoints(p);
        return p;
    }

    private static void touch(View v, int action, float[] p) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, p[0], p[1], 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private StickerView addSticker(HListView strip, int position) {
        strip.row.getChildAt(position).performClick();
        return last();
    }

    /** The newest overlay on the frame, laid out. */
    private StickerView last() {
        FrameLayout frame = a.findViewById(R.id.frame);
        StickerView s = (StickerView) frame.getChildAt(frame.getChildCount() - 1);
        idle();
        if (s.getWidth() == 0) {
            s.measure(View.MeasureSpec.makeMeasureSpec(frame.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(frame.getHeight(), View.MeasureSpec.EXACTLY));
            s.layout(0, 0, frame.getWidth(), frame.getHeight());
        }
        return s;
    }

    @Test
    public void stickerIsAddedMovedSelectedAndRemoved() {
        open(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        a.findViewById(R.id.sticker_mg).performClick();
        HListView strip = a.findViewById(R.id.stickerhlv);
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals(25, strip.row.getChildCount());
        FrameLayout frame = a.findViewById(R.id.frame);
        assertTrue(frame.getWidth() > 0 && frame.getHeight() > 0);

        StickerView first = addSticker(strip, 2);
        Bitmap clip = android.graphics.BitmapFactory.decodeResource(a.getResources(), R.drawable.clipart_3);
        assertEquals(clip.getWidth(), first.bitmap.getWidth());
        assertEquals(clip.getHeight(), first.bitmap.getHeight());
        assertTrue(first.inEdit);
        assertSame(first, a.activeSticker);
        StickerView second = addSticker(strip, 16);
        assertFalse(first.inEdit);
        assertTrue(second.inEdit);
        assertEquals(2, a.overlays.size());
        assertEquals(3, frame.getChildCount());

        // dragging the first one selects it, brings it to the front and moves it
        float bw = first.bitmap.getWidth(), bh = first.bitmap.getHeight();
        float[] c = at(first, bw / 2, bh / 2);
        touch(first, MotionEvent.ACTION_DOWN, c);
        touch(first, MotionEvent.ACTION_MOVE, new float[]{c[0] + 30, c[1] + 20});
        touch(first, MotionEvent.ACTION_UP, new float[]{c[0] + 30, c[1] + 20});
        float[] moved = at(first, bw / 2, bh / 2);
        assertEquals(c[0] + 30, moved[0], 0.01);
        assertEquals(c[1] + 20, moved[1], 0.01);
        assertTrue(first.inEdit);
        assertFalse(second.inEdit);
        assertSame(first, a.overlays.get(1));
        assertSame(first, frame.getChildAt(2));

        // its delete handle removes it
        touch(first, MotionEvent.ACTION_DOWN, at(first, 0, 0));
        assertEquals(-1, frame.indexOfChild(first));
        assertFalse(a.overlays.contains(first));
        assertTrue(a.overlays.contains(second));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void textDialogChecksStylesAndAddsTheTextPicture() {
        open(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        Dialog d = dialog();
        assertTrue(d.isShowing());
        EditText et = d.findViewById(R.id.ET_text);
        TextView tv = d.findViewById(R.id.TV_Text);

        d.findViewById(R.id.ed_done).performClick();
        assertEquals("Please Enter Text", String.valueOf(et.getError()));
        d.findViewById(R.id.colorpic).performClick();
        assertEquals("Text Is Not Found, Please Insert Text First.", ShadowToast.getTextOfLatestToast());
        assertSame(d, ShadowDialog.getLatestDialog());

        et.setText("Hello");
        d.findViewById(R.id.ed_done).performClick();
        assertEquals("Hello", tv.getText().toString());
        assertEquals(View.VISIBLE, d.findViewById(R.id.setdata).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.dailog_close).getVisibility());

        Typeface before = tv.getTypeface();
        Spinner fonts = d.findViewById(R.id.spinnerFont);
        fonts.setSelection(2);
        idle();
        assertNotEquals(before, tv.getTypeface());
        assertEquals(Typeface.MONOSPACE, tv.getTypeface());
        ((SeekBar) d.findViewById(R.id.size)).setProgress(50);
        assertEquals(50f * a.getResources().getDisplayMetrics().scaledDensity, tv.getTextSize(), 0.01);
        d.findViewById(R.id.rb_emboss).performClick();
        assertNotNull(tv.getPaint().getMaskFilter());
        d.findViewById(R.id.rb_normal).performClick();
        assertNull(tv.getPaint().getMaskFilter());
        d.findViewById(R.id.btn).performClick();
        assertNotNull(tv.getPaint().getShader());
        idle();

        d.findViewById(R.id.dailog_close).performClick();
        assertFalse(d.isShowing());
        TextOverlayView text = (TextOverlayView) last();
        assertTrue(a.overlays.contains(text));
        assertTrue(text.inEdit);
        View fl = d.findViewById(R.id.FLText);
        assertEquals(fl.getWidth(), text.bitmap.getWidth());
        assertEquals(fl.getHeight(), text.bitmap.getHeight());
        // it fits in the frame, so it is placed at the size the user chose
        assertTrue(text.bitmap.getWidth() < text.getWidth());
        assertEquals(text.bitmap.getWidth(), at(text, text.bitmap.getWidth(), 0)[0] - at(text, 0, 0)[0], 0.01);
        int drawn = 0;
        for (int x = 0; x < text.bitmap.getWidth(); x++) {
            for (int y = 0; y < text.bitmap.getHeight(); y++) {
                if (Color.alpha(text.bitmap.getPixel(x, y)) != 0) drawn++;
            }
        }
        assertTrue(drawn > 20);

        // a second text; touching the first selects it and brings it to the front
        Dialog d2 = dialog();
        ((EditText) d2.findViewById(R.id.ET_text)).setText("Hi");
        d2.findViewById(R.id.ed_done).performClick();
        d2.findViewById(R.id.dailog_close).performClick();
        StickerView text2 = last();
        assertTrue(text2.inEdit);
        assertFalse(text.inEdit);
        touch(text, MotionEvent.ACTION_DOWN, at(text, text.bitmap.getWidth() / 2f, text.bitmap.getHeight() / 2f));
        assertTrue(text.inEdit);
        assertFalse(text2.inEdit);
        assertSame(text, a.overlays.get(1));
    }

    private Dialog dialog() {
        a.findViewById(R.id.text_img).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private int[] effect(int position) {
        RecyclerView list = a.findViewById(R.id.rv_effect);
        list.scrollToPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Bitmap shown = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.selectedframe)).getDrawable()).getBitmap();
        return new int[]{shown.getPixel(0, 0), shown.getPixel(1, 0)};
    }

    @Test
    public void effectsChangeTheFrameImageWithoutStacking() {
        Bitmap picture = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        picture.setPixel(0, 0, Color.rgb(200, 100, 50));
        picture.setPixel(1, 0, Color.rgb(10, 20, 30));
        open(picture);
        a.findViewById(R.id.effect_img).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.lleff).getVisibility());

        assertArrayEquals(new int[]{Color.rgb(124, 124, 124), Color.rgb(18, 18, 18)}, effect(15));
        int[] inverted = {Color.rgb(55, 155, 205), Color.rgb(245, 235, 225)};
        assertArrayEquals(inverted, effect(16));
        assertArrayEquals(inverted, effect(16));
        assertArrayEquals(new int[]{Color.rgb(174, 124, 124), Color.rgb(68, 18, 18)}, effect(7));
        assertArrayEquals(new int[]{Color.rgb(192, 64, 0), Color.rgb(0, 0, 0)}, effect(11));
        assertArrayEquals(new int[]{Color.rgb(50, 100, 200), Color.rgb(30, 20, 10)}, effect(20));
        assertArrayEquals(new int[]{Color.rgb(200, 100, 50), Color.rgb(10, 20, 30)}, effect(0));
        assertSame(picture, ((BitmapDrawable) ((ImageView) a.findViewById(R.id.selectedframe)).getDrawable()).getBitmap());
        assertEquals(0, a.effectAdapter.selected);
    }
}
