// Stand-in for a badge-view library (the badge view): the library is not served by any registry, so this small
// version carries only what the app calls.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/** The badge as a text view; hidden while its text is empty. */
public class QBadgeView extends TextView implements Badge {
    private final GradientDrawable shape = new GradientDrawable();
    private int offsetX;
    private int offsetY;

    public QBadgeView(Context context) {
        super(context);
        this.shape.setCornerRadius(1000);
        this.shape.setColor(0xFFD32F2F);
        setBackground(this.shape);
        setGravity(Gravity.CENTER);
        setTextColor(0xFFFFFFFF);
        setBadgePadding(4, true);
        setBadgeTextSize(11, true);
        setShowShadow(true);
        setVisibility(View.GONE);
    }

    @Override
    public Badge setBadgePadding(float padding, boolean dp) {
        int pad = px(padding, dp, TypedValue.COMPLEX_UNIT_DIP);
        setPadding(pad, pad, pad, pad);
        return this;
    }

    @Override
    public Badge setBadgeTextSize(float size, boolean sp) {
        setTextSize(sp ? TypedValue.COMPLEX_UNIT_SP : TypedValue.COMPLEX_UNIT_PX, size);
        return this;
    }

    @Override
    public Badge setBadgeTextColor(int color) {
        setTextColor(color);
        return this;
    }

    @Override
    public Badge setBadgeBackgroundColor(int color) {
        this.shape.setColor(color);
        return this;
    }

    @Override
    public Badge setShowShadow(boolean shadow) {
        setElevation(shadow ? px(2, true, TypedValue.COMPLEX_UNIT_DIP) : 0);
        return this;
    }

    @Override
    public Badge setGravityOffset(float x, float y, boolean dp) {
        this.offsetX = px(x, dp, TypedValue.COMPLEX_UNIT_DIP);
        this.offsetY = px(y, dp, TypedValue.COMPLEX_UNIT_DIP);
        return this;
    }

    @Override
    public Badge setBadgeText(String text) {
        setText(text);
        setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return this;
    }

    @Override
    public void hide(boolean animate) {
        // The animate flag is ignored, and the badge simply goes. The library's QBadgeView can
        // instead animate the badge away when animate is true.
        setVisibility(View.GONE);
    }

    /** Puts a frame in the target's place (same layout params and id) holding the target and this badge. */
    @Override
    public Badge bindTarget(View target) {
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent == null)
            return this;
        FrameLayout frame = new FrameLayout(getContext());
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        parent.removeViewAt(index);
        frame.setId(target.getId());
        target.setId(View.NO_ID);
        frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        badgeParams.topMargin = this.offsetY;
        badgeParams.setMarginEnd(this.offsetX);
        frame.addView(this, badgeParams);
        parent.addView(frame, index, params);
        return this;
    }

    private int px(float value, boolean scaled, int unit) {
        return Math.round(scaled ? TypedValue.applyDimension(unit, value, getResources().getDisplayMetrics()) : value);
    }
}
