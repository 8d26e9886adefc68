package com.soldebex.pdf;

/**
 * A color with components from 0 to 1, here red, green and blue.
 */
public class ColorPt {

    private final double[] c;

    public ColorPt(double x, double y, double z) {
        c = new double[] {x, y, z};
    }

    /** Component i, 0 to 2. */
    public double get(int i) {
        return c[i];
    }
}
