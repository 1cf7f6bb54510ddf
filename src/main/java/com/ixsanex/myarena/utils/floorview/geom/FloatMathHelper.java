package com.ixsanex.myarena.utils.floorview.geom;

/**
 * Provides float-based math constants necessary in perspective tiling calculations
 */
public class FloatMathHelper {

    /**
     * Scales a value from a specific base and rounds the result to nearest whole number
     * @param base    Base dimension value
     * @param scale   Scale value to multiply base value by
     * @return        Result of rounding the scaled integer
     */
    public static int scale(int base, float scale) {
        // Adding 0.5 before the int cast rounds halves up for non-negative results, e.g. 10 * 1.25
        // = 12.5 becomes 13.
        return (int)(base * scale + 0.5);
    }

    /**
     * Undoes the relative dimensional scale of a particular value
     * @param base    Base dimension value
     * @param scale   Relative scale value to rank the dimension
     * @return        Closest value that can be represented rounded from some relative scale
     */
    public static int unscale(int base, float scale) {
        // Rounds the same way as scale, e.g. 13 / 1.25 = 10.4 becomes 10; a scale of 0 gives
        // infinity, which the cast clamps to Integer.MAX_VALUE.
        return (int)(base / scale + 0.5);
    }
}
