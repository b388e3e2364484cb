package com;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

/**
 * Photo filters for an ImageView. Every effect is computed from the view's original
 * bitmap (remembered on first use), so effects never stack; {@link #none} restores it.
 * All work is done on int[] pixels; alpha of each pixel is kept.
 */
public final class ImageEffects {

    /** Per-view {original, last result}. Weak keys: no leaks, no use of the view's tag. */
    private static final Map<ImageView, Bitmap[]> STATE = new WeakHashMap<>();

    /** Maps r,g,b (0..255) to a new rgb value (alpha bits are ignored). */
    private interface Px {
        int apply(int r, int g, int b);
    }

    private ImageEffects() {
    }

    public static void none(ImageView v) {
        Bitmap src = original(v);
        if (src != null) {
            STATE.get(v)[1] = null;
            v.setImageBitmap(src);
        }
    }

    /** Deterministic: about 1 pixel in 4 gets -64..64 added to each channel. */
    public static void flea(ImageView v) {
        final Random rnd = new Random(42);
        map(v, new Px() {
            public int apply(int r, int g, int b) {
                if (rnd.nextInt(4) != 0) return rgb(r, g, b);
                return rgb(r + rnd.nextInt(129) - 64, g + rnd.nextInt(129) - 64, b + rnd.nextInt(129) - 64);
            }
        });
    }

    /** Deterministic: about 1 pixel in 10 becomes white. */
    public static void snow(ImageView v) {
        final Random rnd = new Random(7);
        map(v, new Px() {
            public int apply(int r, int g, int b) {
                return rnd.nextInt(10) == 0 ? 0xFFFFFF : rgb(r, g, b);
            }
        });
    }

    public static void hueFilter1(ImageView v) {
        hsv(v, 90f, 1f);
    }

    public static void saturationFilter2(ImageView v) {
        hsv(v, 0f, 2f);
    }

    /** Multiply by shading colour (255, 200, 120). */
    public static void shadingFilter(ImageView v) {
        scale(v, 1f, 200 / 255f, 120 / 255f, 0);
    }

    public static void contrast1(ImageView v) {
        map(v, new Px() {
            public int apply(int r, int g, int b) {
                return rgb(con(r), con(g), con(b));
            }
        });
    }

    public static void sepiaToningEffect1(ImageView v) {
        tone(v, 50, 0, 0);
    }

    public static void sepiaToningEffect2(ImageView v) {
        tone(v, 0, 50, 0);
    }

    public static void sepiaToningEffect3(ImageView v) {
        tone(v, 0, 0, 50);
    }

    public static void sepiaToningEffect4(ImageView v) {
        tone(v, 40, 40, 0);
    }

    public static void colorDepth1(ImageView v) {
        quantize(v, 64);
    }

    public static void colorDepth3(ImageView v) {
        quantize(v, 128);
    }

    /** Red filter. */
    public static void colorFilter5(ImageView v) {
        scale(v, 1f, 0.5f, 0.5f, 0);
    }

    /** Gamma 1.8: v' = round(255 * (v/255)^(1/1.8)), brightens mid-tones. */
    public static void gama2(ImageView v) {
        final int[] lut = new int[256];
        for (int i = 0; i < 256; i++) lut[i] = (int) Math.round(255 * Math.pow(i / 255.0, 1 / 1.8));
        map(v, new Px() {
            public int apply(int r, int g, int b) {
                return rgb(lut[r], lut[g], lut[b]);
            }
        });
    }

    public static void grey(ImageView v) {
        tone(v, 0, 0, 0);
    }

    public static void invert(ImageView v) {
        scale(v, -1f, -1f, -1f, 255);
    }

    public static void emboss(ImageView v) {
        convolve(v, new int[]{-1, 0, 0, 0, 0, 0, 0, 0, 1}, 127);
    }

    public static void engrave(ImageView v) {
        convolve(v, new int[]{-2, 0, 0, 0, 2, 0, 0, 0, 0}, 95);
    }

    /** Sharpen. */
    public static void meanRemoval(ImageView v) {
        convolve(v, new int[]{-1, -1, -1, -1, 9, -1, -1, -1, -1}, 0);
    }

    /** Swap red and blue channels. */
    public static void effect1(ImageView v) {
        map(v, new Px() {
            public int apply(int r, int g, int b) {
                return rgb(b, g, r);
            }
        });
    }

    /** Warm vintage: r+40, g+20, b-20 (clamped). */
    public static void effect2(ImageView v) {
        scale(v, 1f, 1f, 1f, 40, 20, -20);
    }

    /** Cool blue: r-40, g unchanged, b+40 (clamped). */
    public static void effect3(ImageView v) {
        scale(v, 1f, 1f, 1f, -40, 0, 40);
    }

    // ---- shared machinery ----

    private static int clamp(int x) {
        return x < 0 ? 0 : (x > 255 ? 255 : x);
    }

    private static int rgb(int r, int g, int b) {
        return (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
    }

    private static int con(int c) {
        return Math.round((c - 128) * 1.5f + 128);
    }

    /** Original bitmap of the view; a bitmap we did not produce is taken as a new original. */
    private static Bitmap original(ImageView v) {
        Drawable d = v == null ? null : v.getDrawable();
        Bitmap cur = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
        Bitmap[] s = v == null ? null : STATE.get(v);
        if (s != null && (cur == s[0] || cur == s[1])) return s[0];
        if (cur == null) return null;
        STATE.put(v, new Bitmap[]{cur, null});
        return cur;
    }

    /** Reads the original into an int[]; returns null (and does nothing) if there is none. */
    private static int[] pixels(ImageView v) {
        Bitmap src = original(v);
        if (src == null) return null;
        int w = src.getWidth(), h = src.getHeight();
        int[] p = new int[w * h];
        src.getPixels(p, 0, w, 0, 0, w, h);
        return p;
    }

    private static void show(ImageView v, int[] p) {
        Bitmap src = STATE.get(v)[0];
        int w = src.getWidth(), h = src.getHeight();
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(p, 0, w, 0, 0, w, h);
        STATE.get(v)[1] = out;
        v.setImageBitmap(out);
    }

    private static void map(ImageView v, Px f) {
        int[] p = pixels(v);
        if (p == null) return;
        for (int i = 0; i < p.length; i++) {
            int c = p[i];
            p[i] = (c & 0xFF000000) | (f.apply((c >> 16) & 0xFF, (c >> 8) & 0xFF, c & 0xFF) & 0xFFFFFF);
        }
        show(v, p);
    }

    /** c' = c * k + off (per channel, clamped). */
    private static void scale(ImageView v, float kr, float kg, float kb, int off) {
        scale(v, kr, kg, kb, off, off, off);
    }

    private static void scale(ImageView v, final float kr, final float kg, final float kb,
                              final int or, final int og, final int ob) {
        map(v, new Px() {
            public int apply(int r, int g, int b) {
                return rgb((int) (r * kr) + or, (int) (g * kg) + og, (int) (b * kb) + ob);
            }
        });
    }

    /** Grey (0.299r + 0.587g + 0.114b) plus a tint added per channel. */
    private static void tone(ImageView v, final int dr, final int dg, final int db) {
        map(v, new Px() {
            public int apply(int r, int g, int b) {
                int y = (int) (0.299 * r + 0.587 * g + 0.114 * b);
                return rgb(y + dr, y + dg, y + db);
            }
        });
    }

    private static void quantize(ImageView v, final int step) {
        map(v, new Px() {
            public int apply(int r, int g, int b) {
                return rgb(r - r % step, g - g % step, b - b % step);
            }
        });
    }

    private static void hsv(ImageView v, final float dh, final float ks) {
        final float[] hsv = new float[3];
        map(v, new Px() {
            public int apply(int r, int g, int b) {
                Color.RGBToHSV(r, g, b, hsv);
                hsv[0] = (hsv[0] + dh) % 360f;
                hsv[1] = Math.min(1f, hsv[1] * ks);
                return Color.HSVToColor(hsv);
            }
        });
    }

    /** 3x3 convolution per channel plus offset, clamped; border pixels are copied unchanged. */
    private static void convolve(ImageView v, int[] k, int off) {
        int[] p = pixels(v);
        if (p == null) return;
        int w = STATE.get(v)[0].getWidth(), h = p.length / Math.max(1, w);
        int[] o = p.clone();
        for (int y = 1; y < h - 1; y++) {
            for (int x = 1; x < w - 1; x++) {
                int r = off, g = off, b = off;
                for (int j = 0; j < 9; j++) {
                    int c = p[(y + j / 3 - 1) * w + x + j % 3 - 1];
                    r += k[j] * ((c >> 16) & 0xFF);
                    g += k[j] * ((c >> 8) & 0xFF);
                    b += k[j] * (c & 0xFF);
                }
                o[y * w + x] = (p[y * w + x] & 0xFF000000) | rgb(r, g, b);
            }
        }
        show(v, o);
    }
}
