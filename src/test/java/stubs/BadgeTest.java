package stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BadgeTest {
    @Test
    public void badgeOverlaysTargetAndHidesOnEmptyText() {
        Context context = RuntimeEnvironment.getApplication();
        LinearLayout parent = new LinearLayout(context);
        parent.addView(new View(context));
        View target = new View(context);
        target.setId(42);
        parent.addView(target);

        s.a.a.a_2 badge = new s.a.a.e(context).g(false).f(0.0F, 0.0F, true).b(target);

        FrameLayout frame = (FrameLayout) parent.getChildAt(1);
        assertEquals(42, frame.getId());
        assertSame(target, frame.getChildAt(0));
        assertSame(badge, frame.getChildAt(1));
        badge.c("3");
        assertEquals(View.VISIBLE, badge.getVisibility());
        badge.c("");
        assertEquals(View.GONE, badge.getVisibility());
    }
}
