/*
 * Converts layout sizes in dp to pixels.
 */
package app.util;

import android.content.Context;
import android.util.TypedValue;

public class DensityUtils {
    /** Converts dp to whole pixels for the context's screen density. */
    public static int dpToPx(Context context, float dp) {
        // The cast truncates, so 1.5 px becomes 1; at density 2.0, 10 dp gives 20.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
