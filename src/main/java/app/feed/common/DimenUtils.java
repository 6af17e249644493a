/*
 * Converts dp to whole pixels with the display's density; 8 dp at density 2.0 gives 16 px.
 */
package app.feed.common;

import android.util.TypedValue;

import com.appyet.context.ApplicationContext;

/** Density-independent sizes to pixels. */
public class DimenUtils {
    public static int dpToPx(ApplicationContext context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }
}
