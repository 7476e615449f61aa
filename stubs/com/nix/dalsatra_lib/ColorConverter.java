// Replacement for the colour sensor SDK (com.nix.dalsatra_lib), which is not served: see README.
package com.nix.dalsatra_lib;

import android.content.Context;
import android.graphics.Color;

/**
 * CIE colour conversions. XYZ is on the 0 to 1 scale, relative to the reference white given with
 * it; sRGB is D65, so other whites are adapted with the Bradford transform.
 */
public class ColorConverter {
    private static final double EPSILON = 216.0 / 24389.0;
    private static final double KAPPA = 24389.0 / 27.0;
    private static final double[] D65 = {0.95047, 1.0, 1.08883};
    private static final double[][] BRADFORD = {
            {0.8951, 0.2664, -0.1614}, {-0.7502, 1.7135, 0.0367}, {0.0389, -0.0685, 1.0296}};
    private static final double[][] BRADFORD_INVERSE = {
            {0.9869929, -0.1470543, 0.1599627}, {0.4323053, 0.5183603, 0.0492912}, {-0.0085287, 0.0400428, 0.9684867}};
    private static final double[][] XYZ_TO_SRGB = {
            {3.2404542, -1.5371385, -0.4985314}, {-0.9692660, 1.8760108, 0.0415560}, {0.0556434, -0.2040259, 1.0572252}};
    private static final double[][] SRGB_TO_XYZ = {
            {0.4124564, 0.3575761, 0.1804375}, {0.2126729, 0.7151522, 0.0721750}, {0.0193339, 0.1191920, 0.9503041}};

    public static double[] xyzToLab(double[] xyz, ReferenceWhite white) {
        double fx = labF(xyz[0] / white.x);
        double fy = labF(xyz[1] / white.y);
        double fz = labF(xyz[2] / white.z);
        return new double[]{116 * fy - 16, 500 * (fx - fy), 200 * (fy - fz)};
    }

    public static double[] labToXyz(double[] lab, ReferenceWhite white) {
        double fy = (lab[0] + 16) / 116;
        double fx = fy + lab[1] / 500;
        double fz = fy - lab[2] / 200;
        double yr = lab[0] > KAPPA * EPSILON ? fy * fy * fy : lab[0] / KAPPA;
        return new double[]{labFInverse(fx) * white.x, yr * white.y, labFInverse(fz) * white.z};
    }

    /**
     * sRGB channels 0 to 255, clipped to the gamut.
     */
    public static short[] xyzToRgb(double[] xyz, ReferenceWhite white) {
        double[] linear = multiply(XYZ_TO_SRGB, adapt(xyz, new double[]{white.x, white.y, white.z}, D65));
        short[] rgb = new short[3];
        for (int i = 0; i < 3; i++) {
            double c = Math.max(0, Math.min(1, linear[i]));
            c = c <= 0.0031308 ? 12.92 * c : 1.055 * Math.pow(c, 1 / 2.4) - 0.055;
            rgb[i] = (short) Math.round(c * 255);
        }
        return rgb;
    }

    public static double[] rgbToXyz(int color, ReferenceWhite white) {
        double[] linear = new double[3];
        int[] channels = {Color.red(color), Color.green(color), Color.blue(color)};
        for (int i = 0; i < 3; i++) {
            double c = channels[i] / 255.0;
            linear[i] = c <= 0.04045 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4);
        }
        return adapt(multiply(SRGB_TO_XYZ, linear), D65, new double[]{white.x, white.y, white.z});
    }

    /**
     * CIEDE2000 colour difference between two Lab colours.
     */
    public static double deltaE(double[] lab1, double[] lab2) {
        double c1 = Math.hypot(lab1[1], lab1[2]);
        double c2 = Math.hypot(lab2[1], lab2[2]);
        double cMean7 = Math.pow((c1 + c2) / 2, 7);
        double g = 0.5 * (1 - Math.sqrt(cMean7 / (cMean7 + Math.pow(25, 7))));
        double a1 = (1 + g) * lab1[1];
        double a2 = (1 + g) * lab2[1];
        double c1p = Math.hypot(a1, lab1[2]);
        double c2p = Math.hypot(a2, lab2[2]);
        double h1p = hueAngle(lab1[2], a1);
        double h2p = hueAngle(lab2[2], a2);

        double dL = lab2[0] - lab1[0];
        double dC = c2p - c1p;
        double dh = 0;
        if (c1p * c2p != 0) {
            dh = h2p - h1p;
            if (dh > 180) {
                dh -= 360;
            } else if (dh < -180) {
                dh += 360;
            }
        }
        double dH = 2 * Math.sqrt(c1p * c2p) * Math.sin(Math.toRadians(dh / 2));

        double lMean = (lab1[0] + lab2[0]) / 2;
        double cMeanP = (c1p + c2p) / 2;
        double hMean = h1p + h2p;
        if (c1p * c2p != 0) {
            hMean = Math.abs(h1p - h2p) <= 180 ? hMean / 2 : (hMean < 360 ? (hMean + 360) / 2 : (hMean - 360) / 2);
        }
        double t = 1 - 0.17 * Math.cos(Math.toRadians(hMean - 30)) + 0.24 * Math.cos(Math.toRadians(2 * hMean))
                + 0.32 * Math.cos(Math.toRadians(3 * hMean + 6)) - 0.20 * Math.cos(Math.toRadians(4 * hMean - 63));
        double sL = 1 + 0.015 * (lMean - 50) * (lMean - 50) / Math.sqrt(20 + (lMean - 50) * (lMean - 50));
        double sC = 1 + 0.045 * cMeanP;
        double sH = 1 + 0.015 * cMeanP * t;
        double cMeanP7 = Math.pow(cMeanP, 7);
        double rT = -2 * Math.sqrt(cMeanP7 / (cMeanP7 + Math.pow(25, 7)))
                * Math.sin(Math.toRadians(60 * Math.exp(-Math.pow((hMean - 275) / 25, 2))));
        return Math.sqrt(Math.pow(dL / sL, 2) + Math.pow(dC / sC, 2) + Math.pow(dH / sH, 2)
                + rT * (dC / sC) * (dH / sH));
    }

    /**
     * CMYK of the colour's sRGB value, as fractions 0 to 1, or percentages when asFractions is
     * false. The context is not needed for the sRGB profile.
     */
    public static double[] toCmyk(Context context, double[] xyz, ReferenceWhite white, Boolean asFractions) {
        short[] rgb = xyzToRgb(xyz, white);
        double r = rgb[0] / 255.0;
        double g = rgb[1] / 255.0;
        double b = rgb[2] / 255.0;
        double k = 1 - Math.max(r, Math.max(g, b));
        double[] cmyk = {0, 0, 0, k};
        if (k < 1) {
            cmyk[0] = (1 - r - k) / (1 - k);
            cmyk[1] = (1 - g - k) / (1 - k);
            cmyk[2] = (1 - b - k) / (1 - k);
        }
        if (!asFractions) {
            for (int i = 0; i < 4; i++) {
                cmyk[i] *= 100;
            }
        }
        return cmyk;
    }

    private static double hueAngle(double b, double a) {
        if (a == 0 && b == 0) {
            return 0;
        }
        double h = Math.toDegrees(Math.atan2(b, a));
        return h < 0 ? h + 360 : h;
    }

    private static double labF(double t) {
        return t > EPSILON ? Math.cbrt(t) : (KAPPA * t + 16) / 116;
    }

    private static double labFInverse(double f) {
        double cube = f * f * f;
        return cube > EPSILON ? cube : (116 * f - 16) / KAPPA;
    }

    /**
     * Bradford chromatic adaptation of xyz from one white to another.
     */
    private static double[] adapt(double[] xyz, double[] from, double[] to) {
        double[] coneFrom = multiply(BRADFORD, from);
        double[] coneTo = multiply(BRADFORD, to);
        double[] cone = multiply(BRADFORD, xyz);
        for (int i = 0; i < 3; i++) {
            cone[i] *= coneTo[i] / coneFrom[i];
        }
        return multiply(BRADFORD_INVERSE, cone);
    }

    private static double[] multiply(double[][] m, double[] v) {
        double[] result = new double[3];
        for (int i = 0; i < 3; i++) {
            result[i] = m[i][0] * v[0] + m[i][1] * v[1] + m[i][2] * v[2];
        }
        return result;
    }
}
