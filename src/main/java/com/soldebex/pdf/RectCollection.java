package com.soldebex.pdf;

import java.util.ArrayList;

/**
 * An ordered collection of rectangles, each given by two corners.
 */
public class RectCollection {

    final ArrayList<double[]> rects = new ArrayList<>();

    public void addRect(double x1, double y1, double x2, double y2) {
        rects.add(new double[] {x1, y1, x2, y2});
    }
}
