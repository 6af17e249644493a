// Stand-in for a badge-view library (the badge, under the minified name the app's code uses): the library is not
// served by any registry, so this small version carries only what the app calls.
package s.a.a;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/** A small text label drawn over a target view's top-end corner. Hidden while its text is empty. */
public class a_2 extends TextView {
    private final GradientDrawable shape = new GradientDrawable();

    public a_2(Context context) {
        super(context);
        this.shape.setCornerRadius(1000);
        setBackground(this.shape);
        setGravity(Gravity.CENTER);
        setVisibility(View.GONE);
    }

    /** Shows or hides the badge. */
    public void e(boolean show) {
        setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Sets the text; empty or null text hides the badge. */
    public void c(String text) {
        setText(text);
        e(!TextUtils.isEmpty(text));
    }

    /** Background colour. */
    public void d(int color) {
        this.shape.setColor(color);
    }

    /** Text colour. */
    public void a(int color) {
        setTextColor(color);
    }

    /** Puts a frame in the target's place (same layout params and id) holding the target and this badge. */
    void attach(View target, int offsetX, int offsetY) {
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent == null)
            return;
        FrameLayout frame = new FrameLayout(getContext());
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        parent.removeViewAt(index);
        frame.setId(target.getId());
        target.setId(View.NO_ID);
        frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        badgeParams.topMargin = offsetY;
        badgeParams.setMarginEnd(offsetX);
        frame.addView(this, badgeParams);
        parent.addView(frame, index, params);
    }
}
