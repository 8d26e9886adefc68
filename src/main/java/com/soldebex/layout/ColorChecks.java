/*
 * Validates red, green and blue components in that order, each against 0 to 255 inclusive,
 * throwing IllegalArgumentException that names the first channel out of range.
 */
package com.soldebex.layout;

/**
 * Internal color argument checks
 */
final class ColorChecks {

    static void checkRgb(int r, int g, int b) {
        if (r < 0 || r > 255) {
            throw new IllegalArgumentException("red must be between 0 and 255");
        }
        if (g < 0 || g > 255) {
            throw new IllegalArgumentException("green must be between 0 and 255");
        }
        if (b < 0 || b > 255) {
            throw new IllegalArgumentException("blue must be between 0 and 255");
        }
    }

}
