package app.callback;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.appyet.activity.MainActivity;

/** The back key for a fragment that keeps its own child back stack: that stack is popped first. */
public class FragmentCallback {
    private final Fragment fragment;

    public FragmentCallback(MainActivity activity, Fragment fragment) {
        this.fragment = fragment;
    }

    /** True when a child screen was popped, so the activity goes no further back. */
    public boolean onBackPressed() {
        FragmentManager children = fragment.getChildFragmentManager();
        if (children.getBackStackEntryCount() == 0) {
            return false;
        }
        children.popBackStack();
        return true;
    }
}
