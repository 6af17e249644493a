package app.feed.common;

import android.graphics.Color;

/** Colour values of the theme, given as "#RRGGBB" text. */
public class ColorUtils {
    public static int parseColor(String color) {
        return Color.parseColor(color);
    }

    /** White on a dark colour, black on a light one. */
    public static int getContrastColor(String color) {
        int c = parseColor(color);
        double luminance = (0.299 * Color.red(c) + 0.587 * Color.green(c) + 0.114 * Color.blue(c)) / 255;
        return luminance > 0.5 ? Color.BLACK : Color.WHITE;
    }
}
