// Replacement for the colour sensor SDK (com.nix.dalsatra_lib), which is not served: see README.
package com.nix.dalsatra_lib;

/**
 * Reference whites as XYZ tristimulus values on the 0 to 1 scale (Y = 1). DEFAULT is the
 * sensor's D50 (2°), LIBRARY the paint library's D65 (10°).
 */
public enum ReferenceWhite {
    DEFAULT(0.96422, 1.0, 0.82521),
    LIBRARY(0.94811, 1.0, 1.07304);

    final double x;
    final double y;
    final double z;

    ReferenceWhite(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
