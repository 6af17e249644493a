/*
 * Checks that after the activity is recreated, the forum module's root fragment still holds a
 * single ForumBrowseFragment child carrying module id 9, so restoring state does not add the child
 * twice.
 */
package app.forum;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.appyet.AppTestBase;
import com.appyet.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.forum.account.ForumBrowseFragment;

public class ForumBrowseRootFragmentTest extends AppTestBase {
    private static Fragment root(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("ContentFrameFragment");
    }

    @Test
    public void addsItsChildOnceWithTheModuleId() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().openModule("Forum", 9L, "forum-main", false, false);
        idle();
        // Recreation restores child fragments from saved state; a root that added its child on
        // every creation would end up with two.
        controller.recreate();
        idle();
        FragmentManager children = root(controller.get()).getChildFragmentManager();
        assertEquals(1, children.getFragments().size());
        assertEquals(9L, ((ForumBrowseFragment) children.findFragmentByTag("ForumBrowseFragment")).moduleId);
    }
}
