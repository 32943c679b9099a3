/*
 * Chooses white or black to stand out on a given colour, by its weighted brightness.
 */
package app.util;

import android.graphics.Color;

public class ColorUtils {
    /** Color.WHITE for a dark colour, Color.BLACK for a light one. */
    public static int getContrastColor(int color) {
        // The channel weights sum to 1, so luminance runs from 0 to 1; pure red gives 0.299, so
        // white is chosen.
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance < 0.5 ? Color.WHITE : Color.BLACK;
    }

    /**
     * Accepts the strings Color.parseColor accepts, such as "#RRGGBB"; an unparseable string
     * throws IllegalArgumentException.
     */
    public static int parseContrastColor(String color) {
        return getContrastColor(Color.parseColor(color));
    }
}
