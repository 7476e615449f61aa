// Stand-in for the colour sensor SDK's measurement (com.nix.dalsatra_lib is not served): see README.
package com.nix.dalsatra_lib;

/**
 * One scan result: the sample's Lab under ReferenceWhite.DEFAULT and its sRGB channels.
 */
public class ColorMeasurement {
    private final double[] lab;

    public ColorMeasurement(double[] lab) {
        this.lab = lab;
    }

    public double[] getLab() {
        return lab;
    }

    public short[] getRgb() {
        return ColorConverter.xyzToRgb(ColorConverter.labToXyz(lab, ReferenceWhite.DEFAULT), ReferenceWhite.DEFAULT);
    }
}
