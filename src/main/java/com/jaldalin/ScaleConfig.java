/*
 * Settings for one chart axis (range, step, decimals, size, unit and a primary flag), held in
 * mutable package-private fields with no accessors.
 */
package com.jaldalin;

public final class ScaleConfig {

    double maxValue;
    double stepValue;
    double minValue;
    double offset;
    boolean primary;
    int decimals;
    int width;
    int height;
    String unit;

    public ScaleConfig(double maxValue, double stepValue, double minValue, double offset, boolean primary, int decimals, int width, int height, String unit) {
        this.maxValue = maxValue;
        this.stepValue = stepValue;
        // minimum and offset always start at zero, whatever is passed
        this.minValue = 0;
        this.offset = 0;
        this.primary = primary;
        this.width = width;
        this.height = height; 
        this.unit = unit; 
        this.decimals = decimals; 
    }
}
