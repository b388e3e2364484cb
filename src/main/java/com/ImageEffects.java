/*
 * Each effect reads the view's original pixels through pixels(), changes them either per pixel in
 * map() or over a 3x3 area in convolve(), and passes them to show(). show() builds a new bitmap
 * and records it as the view's last result. original() uses that record to tell the app's own
 * output apart from a newly loaded picture, which then becomes the new original. Most effects are
 * thin settings over scale, tone, quantize, hsv or convolve.
 */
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

    /** Per view: {original, last result}. Weak keys, so a closed screen's view is not kept. */
    public static final Map<ImageView, Bitmap[]> BITMAPS = new WeakHashMap<>();

    /** Maps red, green, blue (0..255) to a new rgb value (alpha bits are ignored). */
    public interface PixelFilter {
        /**
         * Only the low 24 bits of the result are used; map() puts back the source pixel's alpha.
         */
        int apply(int red, int green, int blue);
    }

    /**
     * Does nothing if the view shows no bitmap; otherwise it forgets the last result and shows the
     * original again.
     */
    public static void none(ImageView view) {
        Bitmap source = original(view);
        if (source != null) {
            BITMAPS.get(view)[1] = null;
            view.setImageBitmap(source);
        }
    }

    /** Deterministic: about 1 pixel in 4 gets -64..64 added to each channel. */
    public static void flea(ImageView view) {
        // The fixed seed gives the same noise on every run. Numbers are drawn in pixel order, so
        // the pattern depends on the image's size. nextInt(129) - 64 ranges from -64 to 64.
        final Random random = new Random(42);
        map(view, new PixelFilter() {
            public int apply(int red, int green, int blue) {
                if (random.nextInt(4) != 0) {
                    return rgb(red, green, blue);
                }
                return rgb(red + random.nextInt(129) - 64, green + random.nextInt(129) - 64, blue + random.nextInt(129) - 64);
            }
        });
    }

    /** Deterministic: about 1 pixel in 10 becomes white. */
    public static void snow(ImageView view) {
        final Random random = new Random(7);
        map(view, new PixelFilter() {
            public int apply(int red, int green, int blue) {
                // 0xFFFFFF is white in the low 24 bits; the pixel keeps its own alpha.
                return random.nextInt(10) == 0 ? 0xFFFFFF : rgb(red, green, blue);
            }
        });
    }

    public static void hueFilter1(ImageView view) {
        // Shifts every hue by 90 degrees and leaves saturation unchanged.
        hsv(view, 90f, 1f);
    }

    public static void saturationFilter2(ImageView view) {
        // Doubles saturation, capped at 1.
        hsv(view, 0f, 2f);
    }

    /** Multiply by shading colour (255, 200, 120). */
    public static void shadingFilter(ImageView view) {
        // For example, (200, 200, 200) becomes (200, 156, 94), each product truncated.
        scale(view, 1f, 200 / 255f, 120 / 255f, 0);
    }

    /**
     * For example, 200 becomes 236, 50 becomes 11, and 240 gives 296, which is clamped to 255.
     */
    public static void contrast1(ImageView view) {
        map(view, new PixelFilter() {
            public int apply(int red, int green, int blue) {
                return rgb(contrast(red), contrast(green), contrast(blue));
            }
        });
    }

    public static void sepiaToningEffect1(ImageView view) {
        // The grey value plus 50 on red; the other three toning effects move the tint to green,
        // blue, or red and green.
        tone(view, 50, 0, 0);
    }

    public static void sepiaToningEffect2(ImageView view) {
        tone(view, 0, 50, 0);
    }

    public static void sepiaToningEffect3(ImageView view) {
        tone(view, 0, 0, 50);
    }

    public static void sepiaToningEffect4(ImageView view) {
        tone(view, 40, 40, 0);
    }

    public static void colorDepth1(ImageView view) {
        // Rounds each channel down to a multiple of 64, leaving levels 0, 64, 128 and 192; 200
        // becomes 192.
        quantize(view, 64);
    }

    public static void colorDepth3(ImageView view) {
        // Each channel becomes 0 or 128.
        quantize(view, 128);
    }

    /** Red filter. */
    public static void colorFilter5(ImageView view) {
        scale(view, 1f, 0.5f, 0.5f, 0);
    }

    /** Gamma 1.8: value' = round(255 * (value/255)^(1/1.8)), brightens mid-tones. */
    public static void gama2(ImageView view) {
        final int[] table = new int[256];
        for (int i = 0; i < 256; i++) {
            // Precomputed for all 256 values; for example, 64 maps to 118.
            table[i] = (int) Math.round(255 * Math.pow(i / 255.0, 1 / 1.8));
        }
        map(view, new PixelFilter() {
            public int apply(int red, int green, int blue) {
                return rgb(table[red], table[green], table[blue]);
            }
        });
    }

    public static void grey(ImageView view) {
        tone(view, 0, 0, 0);
    }

    public static void invert(ImageView view) {
        // 255 minus each channel: 200 becomes 55.
        scale(view, -1f, -1f, -1f, 255);
    }

    public static void emboss(ImageView view) {
        // Bottom-right minus top-left plus 127, so a flat area becomes 127 in every channel.
        convolve(view, new int[]{-1, 0, 0, 0, 0, 0, 0, 0, 1}, 127);
    }

    public static void engrave(ImageView view) {
        // Twice the centre minus twice the top-left plus 95, so a flat area becomes 95.
        convolve(view, new int[]{-2, 0, 0, 0, 2, 0, 0, 0, 0}, 95);
    }

    /** Sharpen. */
    public static void meanRemoval(ImageView view) {
        // The weights sum to 1, so flat areas stay unchanged and edges are strengthened.
        convolve(view, new int[]{-1, -1, -1, -1, 9, -1, -1, -1, -1}, 0);
    }

    /** Swap red and blue channels. */
    public static void effect1(ImageView view) {
        map(view, new PixelFilter() {
            public int apply(int red, int green, int blue) {
                return rgb(blue, green, red);
            }
        });
    }

    /** Warm vintage: red+40, green+20, blue-20 (clamped). */
    public static void effect2(ImageView view) {
        // For example, (230, 100, 10) becomes (255, 120, 0).
        scale(view, 1f, 1f, 1f, 40, 20, -20);
    }

    /** Cool blue: red-40, green unchanged, blue+40 (clamped). */
    public static void effect3(ImageView view) {
        scale(view, 1f, 1f, 1f, -40, 0, 40);
    }

    public static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }

    public static int rgb(int red, int green, int blue) {
        // Packs the channels with no alpha byte.
        return (clamp(red) << 16) | (clamp(green) << 8) | clamp(blue);
    }

    public static int contrast(int value) {
        // Not clamped here; rgb() clamps the result.
        return Math.round((value - 128) * 1.5f + 128);
    }

    /** Original bitmap of the view; a bitmap we did not produce is taken as a new original. */
    public static Bitmap original(ImageView view) {
        // A drawable that is not a BitmapDrawable gives null, so effects do nothing on it.
        Drawable drawable = view == null ? null : view.getDrawable();
        Bitmap current = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
        Bitmap[] bitmaps = view == null ? null : BITMAPS.get(view);
        // If the view shows its stored original or its last result, the stored original is
        // returned, so effects apply to it and do not stack.
        if (bitmaps != null && (current == bitmaps[0] || current == bitmaps[1])) {
            return bitmaps[0];
        }
        if (current == null) {
            return null;
        }
        // Any other bitmap replaces the view's record and becomes the new base, with no result
        // yet.
        BITMAPS.put(view, new Bitmap[]{current, null});
        return current;
    }

    /** Reads the original into an int[]; returns null (and does nothing) if there is none. */
    public static int[] pixels(ImageView view) {
        Bitmap source = original(view);
        if (source == null) {
            return null;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        return pixels;
    }

    public static void show(ImageView view, int[] pixels) {
        // Requires a record for the view, which the preceding pixels() call has made.
        Bitmap source = BITMAPS.get(view)[0];
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        // Recorded so that original() later recognises this bitmap as the app's own output.
        BITMAPS.get(view)[1] = result;
        view.setImageBitmap(result);
    }

    public static void map(ImageView view, PixelFilter filter) {
        int[] pixels = pixels(view);
        if (pixels == null) {
            return;
        }
        for (int i = 0; i < pixels.length; i++) {
            int color = pixels[i];
            // Keeps the source alpha and drops anything the filter puts above 24 bits, such as the
            // opaque alpha from Color.HSVToColor.
            pixels[i] = (color & 0xFF000000) | (filter.apply((color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF) & 0xFFFFFF);
        }
        show(view, pixels);
    }

    /** channel' = channel * factor + offset (per channel, clamped). */
    public static void scale(ImageView view, float redFactor, float greenFactor, float blueFactor, int offset) {
        scale(view, redFactor, greenFactor, blueFactor, offset, offset, offset);
    }

    public static void scale(ImageView view, final float redFactor, final float greenFactor, final float blueFactor,
                             final int redOffset, final int greenOffset, final int blueOffset) {
        map(view, new PixelFilter() {
            public int apply(int red, int green, int blue) {
                // Each product is truncated before the offset is added; rgb() clamps the sum.
                return rgb((int) (red * redFactor) + redOffset, (int) (green * greenFactor) + greenOffset, (int) (blue * blueFactor) + blueOffset);
            }
        });
    }

    /** Grey (0.299 red + 0.587 green + 0.114 blue) plus a tint added per channel. */
    public static void tone(ImageView view, final int redTint, final int greenTint, final int blueTint) {
        map(view, new PixelFilter() {
            public int apply(int red, int green, int blue) {
                // For example, pure red (255, 0, 0) gives grey 76.
                int grey = (int) (0.299 * red + 0.587 * green + 0.114 * blue);
                return rgb(grey + redTint, grey + greenTint, grey + blueTint);
            }
        });
    }

    public static void quantize(ImageView view, final int step) {
        map(view, new PixelFilter() {
            public int apply(int red, int green, int blue) {
                return rgb(red - red % step, green - green % step, blue - blue % step);
            }
        });
    }

    public static void hsv(ImageView view, final float hueShift, final float saturationFactor) {
        // The array is reused for every pixel; map() calls the filter one pixel at a time.
        final float[] hsv = new float[3];
        map(view, new PixelFilter() {
            public int apply(int red, int green, int blue) {
                Color.RGBToHSV(red, green, blue, hsv);
                // The modulo keeps the hue within 0 to 360 for positive shifts: 300 plus 90
                // becomes 30.
                hsv[0] = (hsv[0] + hueShift) % 360f;
                hsv[1] = Math.min(1f, hsv[1] * saturationFactor);
                return Color.HSVToColor(hsv);
            }
        });
    }

    /** 3x3 convolution per channel plus offset, clamped; border pixels are copied unchanged. */
    public static void convolve(ImageView view, int[] kernel, int offset) {
        int[] pixels = pixels(view);
        if (pixels == null) {
            return;
        }
        int width = BITMAPS.get(view)[0].getWidth();
        // Math.max avoids dividing by zero when the width is 0.
        int height = pixels.length / Math.max(1, width);
        // The copy keeps border pixels as they are and lets every sum read unmodified source
        // pixels.
        int[] result = pixels.clone();
        // Edge pixels are skipped, so an image narrower or shorter than 3 pixels is left
        // unchanged.
        for (int y = 1; y < height - 1; y++) {
            for (int x = 1; x < width - 1; x++) {
                int red = offset;
                int green = offset;
                int blue = offset;
                for (int j = 0; j < 9; j++) {
                    // j/3 - 1 gives the row offset and j%3 - 1 the column offset: j = 0 is
                    // top-left, 4 is the centre and 8 is bottom-right.
                    int color = pixels[(y + j / 3 - 1) * width + x + j % 3 - 1];
                    red += kernel[j] * ((color >> 16) & 0xFF);
                    green += kernel[j] * ((color >> 8) & 0xFF);
                    blue += kernel[j] * (color & 0xFF);
                }
                // The centre pixel's alpha is kept.
                result[y * width + x] = (pixels[y * width + x] & 0xFF000000) | rgb(red, green, blue);
            }
        }
        show(view, result);
    }
}
