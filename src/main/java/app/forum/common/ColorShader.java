/*
 * Multiplies red, green and blue by 1 - fraction and truncates, keeping alpha; for example, a
 * channel of 128 at fraction 0.25 becomes 96.
 */
package app.forum.common;

import android.graphics.Color;

public class ColorShader {
    /** Darkens color by the given fraction, 0 keeping it and 1 giving black. */
    public static int shade(int color, double fraction) {
        double keep = 1 - fraction;
        return Color.argb(Color.alpha(color), (int) (Color.red(color) * keep), (int) (Color.green(color) * keep), (int) (Color.blue(color) * keep));
    }
}
