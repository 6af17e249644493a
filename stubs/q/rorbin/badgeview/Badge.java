// Stand-in for a badge-view library (the badge): the library is not served by any registry, so this small version
// carries only what the app calls.
package q.rorbin.badgeview;

import android.view.View;

/** A small text label drawn over a target view's top-end corner. */
public interface Badge {
    /** Inner padding; in dp when dp is true, else px. */
    Badge setBadgePadding(float padding, boolean dp);

    /** Text size; in sp when sp is true, else px. */
    Badge setBadgeTextSize(float size, boolean sp);

    Badge setBadgeTextColor(int color);

    Badge setBadgeBackgroundColor(int color);

    /** Whether the badge casts a shadow. */
    Badge setShowShadow(boolean shadow);

    /** Offset from the target's top-end corner (x inwards from the end, y down from the top). */
    Badge setGravityOffset(float x, float y, boolean dp);

    /** Places the badge over the target's top-end corner. */
    Badge bindTarget(View target);

    /** Sets the text; empty or null text hides the badge. */
    Badge setBadgeText(String text);

    /** Hides the badge. */
    void hide(boolean animate);
}
