package com.dalsatra.nixpaintComex.util;

import androidx.core.graphics.ColorUtils;

import com.nix.dalsatra_lib.ColorConverter;
import com.nix.dalsatra_lib.ReferenceWhite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public class ColorMath {
    /**
     * Sine of 60°, for the g and b axes placed 120° from r.
     */
    private static final double sqrt3Over2 = Math.sqrt(3.0) / 2.0;

    // Returns the paint with the smallest delta E to the scanned Lab color
    public static PaintColor findClosestMatch(double[] scanLab, ArrayList<PaintColor> scanPaints) {
        // Handle an empty list
        if (scanPaints.isEmpty()) {
            // A blank paint with empty strings and deltaE 0 is returned when nothing can match.
            return new PaintColor();
        }

        // Compute all delta E matches first
        for (int i = 0; i < scanPaints.size(); i++) {
            PaintColor paint = scanPaints.get(i);
            // Every paint gets the same scanLab array and a new deltaE; the caller's objects are
            // changed.
            paint.setScanLab(scanLab);
            scanPaints.set(i, paint);
        }

        // Sorts the caller's list in place by ascending deltaE; ties keep their prior order. The
        // match is a copy, so a later call on the same list leaves its scanLab and deltaE alone.
        Collections.sort(scanPaints);
        return scanPaints.get(0).copy();
    }

    private static double[] toCartesian(RgbColor cartColor) {
        // r sits at 0°, g at 120°, b at 240°: (1, 0, 0) gives (1, 0) and any gray gives (0, 0).
        double x = cartColor.r - cartColor.g / 2 - cartColor.b / 2;
        double y = sqrt3Over2 * cartColor.g - sqrt3Over2 * cartColor.b;
        return new double[]{x, y};
    }

    private static double[] toHclCoords(RgbColor cartColor) {
        double[] polar = toPolar(toCartesian(cartColor));
        // Lightness is the midpoint of max() and min(), as in HSL.
        double l = (cartColor.max() + cartColor.min()) / 2;
        return new double[]{polar[1], polar[0], l};  // hue, chroma, lightness
    }

    /**
     * Counterpart of toWhiteBlack: redistributes the hue part the other way, then rescales and
     * adds blackness the same way.
     */
    private static RgbColor toHwb(RgbColor nrgb) {
        double w = nrgb.min();
        double r = nrgb.r - w;
        double g = nrgb.g - w;
        double b = nrgb.b - w;
        double v = r + g + b;
        double hr = r + g - Math.min(g, b);
        double hg = g + Math.min(g, b);
        double hb = 2 * (b - Math.min(g, b));
        if (v > 0) {
            double hMax = Math.max(hr, Math.max(hg, hb));
            double vMax = Math.max(r, Math.max(g, b));
            if (hMax / vMax != 0) {
                hr /= hMax / vMax;
                hg /= hMax / vMax;
                hb /= hMax / vMax;
            }
        }
        double blackness = Math.min(1 - nrgb.r, Math.min(1 - nrgb.g, 1 - nrgb.b));
        return new RgbColor(hr + blackness, hg + blackness, hb + blackness);
    }

    private static RgbColor normalize(RgbColor nrgb) {
        // Expects channels in 0 to 255; denormalize scales back.
        return new RgbColor(nrgb.r / 255, nrgb.g / 255, nrgb.b / 255);
    }

    private static RgbColor denormalize(RgbColor nrgb) {
        return new RgbColor(nrgb.r * 255, nrgb.g * 255, nrgb.b * 255);
    }

    /**
     * Removes the gray part, redistributes the rest, rescales so the largest channel keeps the
     * chromatic maximum, then adds blackness. Example: (1, 0.5, 0) gives (0.5, 0.5, 0), scaled by
     * 2 to (1, 1, 0), blackness 0.
     */
    private static RgbColor toWhiteBlack(RgbColor nrgb) {
        double w = nrgb.min();
        double r = nrgb.r - w;
        double g = nrgb.g - w;
        double b = nrgb.b - w;
        double v = r + g + b;
        double hr = r - Math.min(r, g);
        double hg = (Math.min(r, g) + g) / 2;
        double hb = (b + g - Math.min(r, g)) / 2;
        if (v > 0) {
            double hMax = Math.max(hr, Math.max(hg, hb));
            double vMax = Math.max(r, Math.max(g, b));
            // v > 0 already ensures vMax > 0; this skips the division when hMax is 0.
            if (hMax / vMax != 0) {
                hr /= hMax / vMax;
                hg /= hMax / vMax;
                hb /= hMax / vMax;
            }
        }
        double blackness = Math.min(1 - nrgb.r, Math.min(1 - nrgb.g, 1 - nrgb.b));
        return new RgbColor(hr + blackness, hg + blackness, hb + blackness);
    }

    private static double[] toPolar(double[] cartVector) {
        double h = Math.atan2(cartVector[1], cartVector[0]);
        double r = Math.sqrt(cartVector[0] * cartVector[0] + cartVector[1] * cartVector[1]);
        // Returns radius then angle, the angle in (0, 2π]; an angle of exactly 0 becomes 2π.
        return new double[]{r, h > 0 ? h : 2 * Math.PI + h};
    }

    private static double wrapHue(double ch) {
        // Wraps once only; base hues lie in (0, 2π] and shifts are at most π, so one step is
        // enough.
        if (ch < 0) {
            ch += 2 * Math.PI;
        } else if (ch > 2 * Math.PI) {
            ch -= 2 * Math.PI;
        }
        return ch;
    }

    // Generate Lab values of harmonious colors from the given base color as starting point
    private static ArrayList<double[]> generateHarmonies(double[] lab, int harmonyType) {
        // harmonyType 0 gives lightness variants, 1 complementary, 2 analogous, 4 triadic; any
        // other value yields an empty list. Types 1, 2 and 4 put the base Lab first.
        ArrayList<double[]> harmonies = new ArrayList<>();
        Boolean generateLightVariant = false;
        double[] xyzColor = ColorConverter.labToXyz(lab, ReferenceWhite.DEFAULT);   // XYZ
        short[] rgb = ColorConverter.xyzToRgb(xyzColor, ReferenceWhite.DEFAULT);  // RGB
        RgbColor normalizedColor = normalize(new RgbColor(rgb));       // Normalized RGB -- used to compute WB space
        RgbColor whiteBlackColor = toWhiteBlack(normalizedColor);      // White-black RGB
        double[] hclCoords = toHclCoords(whiteBlackColor);             // HCL-WB Coords -- raw lightness
        double harmonyHue, harmonyChroma, harmonyLight;                // temps

        double[][] harmHsl = new double[4][3]; // HSL harmonies
        switch (harmonyType) {
            case 1: // Complementary
                harmonies.add(lab);
                harmHsl[0] = new double[]{hclCoords[0] + Math.PI, hclCoords[1], hclCoords[2]};
                harmHsl[1] = null;
                harmHsl[2] = null;
                harmHsl[3] = null;
                generateLightVariant = true;
                break;
            case 2: // Analogous
                harmonies.add(lab);
                harmHsl[0] = new double[]{hclCoords[0] + Math.PI / 6.0, hclCoords[1], hclCoords[2]};
                harmHsl[1] = new double[]{hclCoords[0] - Math.PI / 6.0, hclCoords[1], hclCoords[2]};
                harmHsl[2] = null;
                harmHsl[3] = null;
                break;
            case 4: // Triadic
                harmonies.add(lab);
                harmHsl[0] = new double[]{hclCoords[0] + Math.PI * 2.0 / 3.0, hclCoords[1], hclCoords[2]};
                harmHsl[1] = new double[]{hclCoords[0] - Math.PI * 2.0 / 3.0, hclCoords[1], hclCoords[2]};
                harmHsl[2] = null;
                harmHsl[3] = null;
                generateLightVariant = true;
                break;
            case 0: // Lightness variants of the base color
                // Fixed lightness targets; hue and chroma stay those of the base.
                harmHsl[0] = new double[]{hclCoords[0], hclCoords[1], 0.80};
                harmHsl[1] = new double[]{hclCoords[0], hclCoords[1], 0.50};
                harmHsl[2] = new double[]{hclCoords[0], hclCoords[1], 0.20};
                harmHsl[3] = null;
                break;
            default:
                harmHsl[0] = null;
                harmHsl[1] = null;
                harmHsl[2] = null;
                harmHsl[3] = null;
        }

        // Lightness for the hue-shifted harmonies
        if (generateLightVariant) {
            // Pulls lightness toward 0.5 harder as chroma grows. Chroma 0.1, lightness 0.3:
            // peakedness about 121, light about 0.5017. At chroma 0 it mirrors around 0.5, so 0.3
            // becomes 0.7.
            double distance = 0.50 - hclCoords[2];
            float peakedness = (float) (Math.pow(hclCoords[1] + 0.01f, 2) * 10000.0);
            harmonyLight = 0.50 + distance / peakedness;
        } else {
            harmonyLight = hclCoords[2]; // HCL-WB Lightness instead of HSL
        }

        // Include the generated harmonies
        for (int i = 0; i < harmHsl.length; i++) {
            if (harmHsl[i] != null) {

                // Harmonies that kept the base lightness take the computed lightness
                if (harmHsl[i][2] == hclCoords[2]) {
                    harmHsl[i][2] = harmonyLight;
                }

                harmonyHue = harmHsl[i][0];
                harmonyChroma = harmHsl[i][1];
                // Wrapped to one turn before the hue is passed on in degrees.
                harmonyHue = wrapHue(harmonyHue);

                // Convert the HSL vector back into RGB
                RgbColor harmonyRGB = new RgbColor(ColorUtils.HSLToColor(new float[]{
                        (float) Math.toDegrees(harmonyHue),
                        (float) harmonyChroma,
                        (float) harmHsl[i][2]}));

                // Convert from white-black space back to RGB, then to Lab
                RgbColor hwb = toHwb(normalize(harmonyRGB));   // HW-B RGB
                RgbColor denormalizedRGB = denormalize(hwb);   // Denormalized RGB

                int hwbColor = denormalizedRGB.toColor(); // Android color int
                double[] xyzHarmony = ColorConverter.rgbToXyz(hwbColor, ReferenceWhite.DEFAULT);  // RGB to XYZ
                double[] labHarmony = ColorConverter.xyzToLab(xyzHarmony, ReferenceWhite.DEFAULT);

                // Lightness variants keep the base color's a and b
                if (harmonyType == 0) {
                    labHarmony[1] = lab[1];
                    labHarmony[2] = lab[2];
                }

                harmonies.add(labHarmony);
            }
        }

        // Add a mirrored lightness variant if only one complementary harmony exists
        if (harmonies.size() == 2 && generateLightVariant) {
            double harmonyL = harmonies.get(1)[0];
            // Only complementary reaches size 2 here, since triadic adds two. Opposite L: 80→20,
            // 60→20, 40→80, 20→80. Boundary values fall to the lower branch, e.g. 70→30. a and b
            // are the complement's.
            double opposite = harmonyL > 70 ? 100 - harmonyL : harmonyL > 50 ? harmonyL - 40 : harmonyL > 30 ? harmonyL + 40 : 100 - harmonyL;
            harmonies.add(new double[]{opposite, harmonies.get(1)[1], harmonies.get(1)[2]});
        }

        return harmonies;
    }

    // Finds paint matches for the generated harmonies
    public static ArrayList<PaintColor> findHarmonyMatches(double[] lab, ArrayList<PaintColor> paintColors, int harmonyType) {
        ArrayList<double[]> generatedHarmonies = generateHarmonies(lab, harmonyType);
        ArrayList<PaintColor> harmonyPaints = new ArrayList<>();

        for (double[] harmony : generatedHarmonies) {
            // Each match is a copy that keeps its own harmony's scanLab and deltaE, while each
            // call re-sorts paintColors.
            harmonyPaints.add(findClosestMatch(harmony, paintColors));
        }

        // If the list contains duplicates, then return nothing
        if (harmonyPaints.size() > 1 && new HashSet<>(harmonyPaints).size() < harmonyPaints.size()) {
            harmonyPaints.clear();
        }

        return harmonyPaints;
    }

}
