package app.feed.util;

import android.text.TextUtils;

import com.appyet.context.ApplicationContext;
import com.tally.erp.training.with.gst.R;

/** Module names as the toolbar and the home tiles show them. */
public class ModuleNameFormatter {
    /** The toolbar title: the module's name, or the app's name when it has none. */
    public static String formatTitle(ApplicationContext context, String name) {
        return TextUtils.isEmpty(name) ? context.getString(R.string.app_name) : name.trim();
    }

    /** A tile's caption: the name on one line. */
    public static String formatName(ApplicationContext context, String name) {
        return name == null ? "" : name.trim().replaceAll("\\s+", " ");
    }
}
