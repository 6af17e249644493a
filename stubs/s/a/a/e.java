// Stand-in for a badge-view library (builder, under the minified name the app's code uses): the library is not
// served by any registry, so this small version carries only what the app calls.
package s.a.a;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

public class e {
    private final Context context;
    private float padding = 4;
    private boolean paddingDp = true;
    private float textSize = 11;
    private boolean textSizeSp = true;
    private int textColor = 0xFFFFFFFF;
    private int backgroundColor = 0xFFD32F2F;
    private boolean shadow = true;
    private float offsetX;
    private float offsetY;
    private boolean offsetDp = true;

    public e(Context context) {
        this.context = context;
    }

    /** Inner padding; in dp when dp is true, else px. */
    public e z(float padding, boolean dp) {
        this.padding = padding;
        this.paddingDp = dp;
        return this;
    }

    /** Text size; in sp when sp is true, else px. */
    public e h(float size, boolean sp) {
        this.textSize = size;
        this.textSizeSp = sp;
        return this;
    }

    /** Text colour. */
    public e a(int color) {
        this.textColor = color;
        return this;
    }

    /** Background colour. */
    public e d(int color) {
        this.backgroundColor = color;
        return this;
    }

    /** Whether the badge casts a shadow. */
    public e g(boolean shadow) {
        this.shadow = shadow;
        return this;
    }

    /** Offset from the target's top-end corner (x inwards from the end, y down from the top). */
    public e f(float x, float y, boolean dp) {
        this.offsetX = x;
        this.offsetY = y;
        this.offsetDp = dp;
        return this;
    }

    /** Builds the badge and places it over the target's top-end corner. */
    public a_2 b(View target) {
        a_2 badge = new a_2(this.context);
        int pad = px(this.padding, this.paddingDp, TypedValue.COMPLEX_UNIT_DIP);
        badge.setPadding(pad, pad, pad, pad);
        badge.setTextSize(this.textSizeSp ? TypedValue.COMPLEX_UNIT_SP : TypedValue.COMPLEX_UNIT_PX, this.textSize);
        badge.a(this.textColor);
        badge.d(this.backgroundColor);
        if (this.shadow)
            badge.setElevation(px(2, true, TypedValue.COMPLEX_UNIT_DIP));
        badge.attach(target, px(this.offsetX, this.offsetDp, TypedValue.COMPLEX_UNIT_DIP), px(this.offsetY, this.offsetDp, TypedValue.COMPLEX_UNIT_DIP));
        return badge;
    }

    private int px(float value, boolean scaled, int unit) {
        return Math.round(scaled ? TypedValue.applyDimension(unit, value, this.context.getResources().getDisplayMetrics()) : value);
    }
}
