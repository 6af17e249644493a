/*
 * Gives a menu item's icon one colour; items without an icon are left alone.
 */
package app.feed.common;

import android.graphics.drawable.Drawable;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.appyet.context.ApplicationContext;

/** Tints a menu item's icon with a colour resource. */
public class MenuIconTinter {
    public static void tint(ApplicationContext context, MenuItem item, int colorRes) {
        Drawable icon = item.getIcon();
        if (icon == null) {
            return;
        }
        // mutate keeps the tint off other users of the same drawable resource; wrap lets
        // DrawableCompat tint it.
        icon = DrawableCompat.wrap(icon.mutate());
        DrawableCompat.setTint(icon, ContextCompat.getColor(context, colorRes));
        item.setIcon(icon);
    }
}
