/*
 * Mutable colour value that can be built from doubles, a short array or a packed Android colour,
 * and that toColor packs back into an int.
 */
package com.dalsatra.nixpaintComex.util;

import android.graphics.Color;

/**
 * An RGB triple in doubles, on whatever scale the caller uses (0 to 255 or 0 to 1).
 */
public class RgbColor {
    public double r;
    public double g;
    public double b;

    public RgbColor(double r, double g, double b) {
        this.r = r;
        this.g = g;
        this.b = b;
    }

    /**
     * Only the first three elements are read; a shorter array throws.
     */
    public RgbColor(short[] rgb) {
        this(rgb[0], rgb[1], rgb[2]);
    }

    public RgbColor(int color) {
        // Alpha is dropped, and the channels land on the 0 to 255 scale.
        this(Color.red(color), Color.green(color), Color.blue(color));
    }

    public double min() {
        return Math.min(r, Math.min(g, b));
    }

    public double max() {
        return Math.max(r, Math.max(g, b));
    }

    /**
     * The Android colour of channels on the 0 to 255 scale, rounded and clamped.
     */
    public int toColor() {
        return Color.rgb(channel(r), channel(g), channel(b));
    }

    private static int channel(double value) {
        // For example, 255.6 rounds to 256 and is clamped to 255, and -0.4 rounds to 0.
        return (int) Math.max(0, Math.min(255, Math.round(value)));
    }
}
