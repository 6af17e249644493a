/*
 * Drives MainActivity through the shared base class. Starting it settles on the Home module, and
 * openModule swaps the fragment tagged "ContentFrameFragment" according to the module type and id
 * it is given. After each step the tests read that fragment and its arguments, and they check the
 * tab bar that appears for the forum module.
 */
package com.appyet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.appyet.AppTestBase;
import com.google.android.material.tabs.TabLayout;
import com.tally.erp.training.with.gst.R;

import org.junit.Test;

import app.feed.list.ExploreData;
import app.feed.list.FeedArticleListFragment;
import app.forum.account.ForumAccountFragment;
import app.forum.account.ForumBrowseRootFragment;

/** The app starts on its Home module and opens every module type in the content frame. */
public class MainActivityTest extends AppTestBase {
    /**
     * The fragment is looked up by tag each time because every module switch replaces it.
     */
    private Fragment content(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("ContentFrameFragment");
    }

    @Test
    public void startsOnHomeWithTheSeededModules() {
        MainActivity activity = startMain();
        assertTrue(content(activity) instanceof ExploreData);
        assertTrue(app.isStartupComplete);
        RecyclerView grid = activity.findViewById(R.id.home_recycler);
        // Header, the six shown modules (feeds, media, group, query, forum) and the footer.
        assertEquals(8, grid.getAdapter().getItemCount());
    }

    @Test
    public void opensEachModuleType() {
        MainActivity activity = startMain();
        // Each row gives a module type, its id and the display type the list fragment should
        // receive. All five open the same list fragment and differ only in its arguments.
        String[][] lists = {{"Feed", "4", "Module"}, {"Media", "6", "Media"}, {"FeedGroup", "7", "FeedGroup"},
                {"FeedQuery", "8", "FeedQuery"}, {"Downloads", "10", "Download"}};
        for (String[] list : lists) {
            activity.openModule(list[0], Long.valueOf(list[1]), null, false, false);
            idle();
            Fragment fragment = content(activity);
            assertTrue(fragment instanceof FeedArticleListFragment);
            assertEquals(list[2], fragment.getArguments().getString("DisplayType"));
            assertEquals(Long.parseLong(list[1]), fragment.getArguments().getLong("ModuleId"));
        }
        // The forum module opens with a tab bar whose first tab shows the browse root.
        activity.openModule("Forum", 9L, "forum-main", false, false);
        idle();
        assertTrue(activity.hasTabBar());
        assertTrue(content(activity) instanceof ForumBrowseRootFragment);
        TabLayout tabs = activity.findViewById(R.id.home_tab_pager_tab);
        // Selecting the second tab replaces the content with the account fragment for module 9.
        tabs.getTabAt(1).select();
        idle();
        assertTrue(content(activity) instanceof ForumAccountFragment);
        assertEquals(9L, content(activity).getArguments().getLong("ARG_MODULE_ID"));
        // A forum reload (after sign-in, result 3) keeps the account tab.
        activity.reloadModule(true, false, 9L);
        idle();
        assertTrue(content(activity) instanceof ForumAccountFragment);

        // Going back to Home removes the tab bar again.
        activity.openModule("Home", 1L, "home", false, false);
        idle();
        assertFalse(activity.hasTabBar());
        assertTrue(content(activity) instanceof ExploreData);
    }
}
