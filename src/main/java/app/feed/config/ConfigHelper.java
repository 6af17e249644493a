package app.feed.config;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.appyet.context.ApplicationContext;

/** Applies the app's configuration (its layout direction) to an activity's window. */
public class ConfigHelper {
    public static void apply(FragmentActivity activity) {
        ApplicationContext appContext = (ApplicationContext) activity.getApplicationContext();
        activity.getWindow().getDecorView().setLayoutDirection(appContext.isRtl() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
    }
}
