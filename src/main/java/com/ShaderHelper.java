package com;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Point;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;

/**
 * Colourful shaders spread over the text's size, for the text tool's gradient button.
 */
public class ShaderHelper {
    public static final int[] COLORS = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA};
    public Point size;

    public ShaderHelper(Context context, Point size) {
        this.size = size;
    }

    public Shader createGradientShader() {
        return new LinearGradient(0, 0, size.x, size.y, COLORS, null, Shader.TileMode.MIRROR);
    }

    public Shader createRadialShader() {
        // a radius of 0 is refused, so a view not laid out yet still gets a shader
        return new RadialGradient(size.x / 2f, size.y / 2f, Math.max(1, Math.max(size.x, size.y) / 2f), COLORS, null, Shader.TileMode.MIRROR);
    }

    public Shader createSweepShader() {
        return new SweepGradient(size.x / 2f, size.y / 2f, COLORS, null);
    }
}
