/*
 * Tests the Home grid that MainActivity shows at start: tile order, unread badges and images,
 * search filtering, the long-press sheet actions, options menu actions, pull to refresh and the
 * module update broadcast. Each test seeds FeedItem and Feed rows directly in the database, starts
 * the activity through home(), and reads the adapter's items and view holders back. Helpers find
 * tiles by title, skip full-width rows when listing titles, and drive the latest dialog's
 * BottomSheetMenuView by row text.
 */
package app.feed.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;

import com.appyet.AppTestBase;
import com.appyet.activity.MainActivity;
import com.tally.erp.training.with.gst.R;

import app.feed.parser.FeedServer;
import app.home.list.ExploreGridAdapter;
import app.sheet.menu.view.BottomSheetMenuView;
import cn.pedant.SweetAlert.SweetAlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Home grid as MainActivity shows it at start. */
public class ExploreDataTest extends AppTestBase {
    /**
     * Set by home(); tests read it after a tap or a menu click to check the module and the
     * fragment that were opened.
     */
    private MainActivity activity;

    private ExploreData home() {
        // The start-up sync is left out so that only the tests' own rows count.
        app.isStartupComplete = true;
        activity = startMain();
        // The grid is found by the tag of the content slot, so the cast fails if another fragment
        // holds that slot.
        return (ExploreData) activity.getSupportFragmentManager().findFragmentByTag("ContentFrameFragment");
    }

    /**
     * Inserts count rows with only FeedId and Title set; the tests then treat these rows as unread
     * items of that feed.
     */
    private void unread(long feedId, int count) {
        for (int i = 0; i < count; i++) {
            app.dbManager.getWritableDatabase().execSQL("INSERT INTO FeedItem (FeedId, Title) VALUES (?, 'x')", new Object[]{feedId});
        }
    }

    /**
     * Leaves out the full-width rows, which the first test shows sit at both ends of the item
     * list.
     */
    private static List<String> titles(ExploreData f) {
        List<String> titles = new ArrayList<>();
        for (ExploreData.ExploreItem item : f.adapter.items) {
            if (!item.fullWidth) {
                titles.add(item.title);
            }
        }
        return titles;
    }

    /**
     * Returns -1 when no item has the title, and row() then finds no view holder for it.
     */
    private static int position(ExploreData f, String title) {
        for (int i = 0; i < f.adapter.items.size(); i++) {
            if (title.equals(f.adapter.items.get(i).title)) {
                return i;
            }
        }
        return -1;
    }

    private static View row(ExploreData f, String title) {
        // Works only for tiles that are currently laid out, because
        // findViewHolderForAdapterPosition gives null for a position without a bound holder.
        return f.recyclerView.findViewHolderForAdapterPosition(position(f, title)).itemView;
    }

    /** Long-presses a tile and returns the titles of the sheet's rows. */
    private List<String> longPress(ExploreData f, String title) {
        row(f, title).performLongClick();
        idle();
        // The sheet is the latest dialog. The first child of its design_bottom_sheet container is
        // the menu view, and each child of the menu is a TextView row.
        ViewGroup sheet = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.design_bottom_sheet);
        BottomSheetMenuView menu = (BottomSheetMenuView) sheet.getChildAt(0);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            rows.add(((TextView) menu.getChildAt(i)).getText().toString());
        }
        return rows;
    }

    private void pick(String rowTitle) {
        BottomSheetMenuView menu = (BottomSheetMenuView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.design_bottom_sheet)).getChildAt(0);
        // Clicks every row with that text rather than stopping at the first. idle() afterwards
        // lets the chosen action's work run.
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (((TextView) menu.getChildAt(i)).getText().toString().equals(rowTitle)) {
                menu.getChildAt(i).performClick();
            }
        }
        idle();
    }

    private String s(int id) {
        return app.getString(id);
    }

    @Test
    public void tilesFollowPlaceholdersShowBadgesAndImagesAndOpenOnTap() {
        // Three items for feed 1 plus an image link make World News show badge 3 and a thumbnail.
        // Tech, with no items, shows neither.
        unread(1, 3);
        app.dbManager.getWritableDatabase().execSQL("UPDATE Feed SET ImageLink = 'http://127.0.0.1:9/a.png' WHERE FeedId = 1");
        ExploreData f = home();
        List<ExploreData.ExploreItem> items = f.adapter.items;
        assertTrue(items.get(0).fullWidth && items.get(items.size() - 1).fullWidth);
        // Home and Downloads get no tile; the forum and feed placeholders take forums, then groups and feeds.
        assertEquals(Arrays.asList("Forum", "All News", "World News", "Tech", "Podcast", "Starred"), titles(f));
        ExploreGridAdapter.ItemViewHolder news = (ExploreGridAdapter.ItemViewHolder) f.recyclerView.findViewHolderForAdapterPosition(position(f, "World News"));
        assertEquals("3", ((TextView) news.badge).getText().toString());
        assertEquals(View.VISIBLE, news.thumbView.getVisibility());
        ExploreGridAdapter.ItemViewHolder tech = (ExploreGridAdapter.ItemViewHolder) f.recyclerView.findViewHolderForAdapterPosition(position(f, "Tech"));
        assertEquals(View.GONE, ((View) tech.badge).getVisibility());
        assertEquals(View.GONE, tech.thumbView.getVisibility());

        row(f, "Tech").performClick();
        idle();
        // Tapping Tech opens module 5 as a FeedArticleListFragment in the content slot.
        assertEquals(Long.valueOf(5), activity.currentModuleId);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("ContentFrameFragment") instanceof FeedArticleListFragment);
    }

    @Test
    public void searchFiltersTitlesIgnoringCaseAndKeepsFullWidthRows() {
        ExploreData f = home();
        // NEWS matches All News and World News regardless of case. The count of 4 is those two
        // tiles plus the two full-width rows.
        f.searchView.setQuery("NEWS", false);
        assertEquals(Arrays.asList("All News", "World News"), titles(f));
        assertEquals(4, f.adapter.getItemCount());
        // The footer keeps the full width though it now sits at position 3.
        assertEquals(4, ((GridLayoutManager) f.recyclerView.getLayoutManager()).getSpanSizeLookup().getSpanSize(3));
        f.searchView.setQuery("zzz", false);
        // When no tile matches, only the two full-width rows remain. An empty query brings all six
        // tiles back.
        assertEquals(2, f.adapter.getItemCount());
        f.searchView.setQuery("", false);
        assertEquals(6, titles(f).size());
    }

    @Test
    public void markReadIsOfferedOnlyWithALabelAndClearsIt() {
        // Feed 1 gets two items and item 1 is starred, so Starred has a label while Tech has none.
        unread(1, 2);
        app.dbManager.updateStar(1L, true);
        ExploreData f = home();
        // Tech has nothing unread, so its sheet leaves out mark_all_read and still offers
        // unsubscribe.
        assertEquals(Arrays.asList(s(R.string.sticky_on_top), s(R.string.unsubscribe)), longPress(f, "Tech"));
        // Adds an unread Tech item after the grid has loaded. All News later counts it, and
        // marking the group read clears Tech's label too.
        unread(2, 1);
        // The Starred query's label counts its unread items only.
        assertEquals(Arrays.asList(s(R.string.mark_all_read), s(R.string.sticky_on_top)), longPress(f, "Starred"));
        pick(s(R.string.mark_all_read));
        // Marking a tile read clears its statusLabel in the adapter's item.
        assertNull(f.adapter.items.get(position(f, "Starred")).statusLabel);
        // A group that metadata does not mark explorable cannot be unsubscribed.
        assertEquals(Arrays.asList(s(R.string.mark_all_read), s(R.string.sticky_on_top)), longPress(f, "All News"));
        // World News can be unsubscribed, unlike the group All News.
        assertEquals(Arrays.asList(s(R.string.mark_all_read), s(R.string.sticky_on_top), s(R.string.unsubscribe)), longPress(f, "World News"));
        pick(s(R.string.mark_all_read));
        assertNull(f.adapter.items.get(position(f, "World News")).statusLabel);
        // The group still counts Tech's item until it is marked read itself.
        assertTrue(longPress(f, "All News").contains(s(R.string.mark_all_read)));
        pick(s(R.string.mark_all_read));
        assertNull(f.adapter.items.get(position(f, "All News")).statusLabel);
        assertNull(f.adapter.items.get(position(f, "Tech")).statusLabel);
    }

    @Test
    public void stickyMovesTileToTheTopAndBackAndPersists() {
        ExploreData f = home();
        // Opens Podcast's sheet before the reload below changes the tile order.
        longPress(f, "Podcast");
        // A reload while the sheet is open moves Podcast down one place; the action still takes it.
        app.dbManager.setModuleStickyOnTop(8L, true);
        app.sendBroadcast(new Intent(app.moduleUpdateAction).putExtra("forced", true));
        idle();
        pick(s(R.string.sticky_on_top));
        assertEquals(Arrays.asList("Podcast", "Starred", "Forum", "All News", "World News", "Tech"), titles(f));
        // Module 6 is Podcast, and its sticky flag is stored in the database.
        assertTrue(app.dbManager.getModule(6L).getIsStickyOnTop());
        // Clearing Starred's flag directly leaves only Podcast sticky, so its sheet then offers
        // remove_from_top.
        app.dbManager.setModuleStickyOnTop(8L, false);
        assertTrue(longPress(f, "Podcast").contains(s(R.string.remove_from_top)));
        pick(s(R.string.remove_from_top));
        // Once unstuck, Podcast goes back to fifth place among the tiles, index 4.
        assertEquals("Podcast", titles(f).get(4));
        assertFalse(app.dbManager.getModule(6L).getIsStickyOnTop());
    }

    @Test
    public void unsubscribeAsksThenRemovesTileAndCleansUpFeed() {
        // Gives feed 2, which is Tech, two items so the test can check they are removed along with
        // the module.
        unread(2, 2);
        ExploreData f = home();
        longPress(f, "Tech");
        pick(s(R.string.unsubscribe));
        SweetAlertDialog ask = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        // Unsubscribe first asks through a SweetAlertDialog. Only its confirm button removes the
        // tile.
        ask.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        idle();
        assertFalse(titles(f).contains("Tech"));
        // Module 5 is gone from the store, and feed 2 has no FeedItem rows left.
        assertEquals(null, app.dbManager.getModules().stream().filter(m -> m.getModuleId() == 5L).findFirst().orElse(null));
        assertEquals(0, DatabaseUtils.queryNumEntries(app.dbManager.getReadableDatabase(), "FeedItem", "FeedId = 2"));
    }

    @Test
    public void optionsToggleLayoutMarkAllReadAndSortUnreadFirst() {
        unread(2, 1);
        unread(3, 1);
        ExploreData f = home();
        assertTrue(f.searchMenuItem.isVisible());
        shadowOf(activity).clickMenuItem(R.id.menu_layout);
        idle();
        // The layout toggle stores home layout 1 and switches to the circle item layout. A count
        // of 8 is six tiles plus two full-width rows.
        assertEquals(1, app.preferences.getHomeLayout());
        assertEquals(R.layout.home_list_item_circle, f.adapter.layoutId);
        assertEquals(8, f.recyclerView.getAdapter().getItemCount());

        shadowOf(activity).clickMenuItem(R.id.menu_sortby);
        AlertDialog sort = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the second sort choice, which is stored as sort 1.
        sort.getListView().performItemClick(null, 1, 1);
        idle();
        assertEquals(1, app.preferences.getHomeSortBy());
        // Feeds and media with unread items come first inside the placeholder's block.
        assertEquals(Arrays.asList("Forum", "All News", "Tech", "Podcast", "World News", "Starred"), titles(f));

        shadowOf(activity).clickMenuItem(R.id.menu_mark_all_read);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // After mark all read, no item keeps a statusLabel, full-width rows included. The title
        // serves as the assertion message.
        for (ExploreData.ExploreItem item : f.adapter.items) {
            assertNull(item.title, item.statusLabel);
        }
    }

    @Test
    public void pullSyncsAllFeedsAndItsUpdateReloadsTheGrid() throws Exception {
        ExploreData f = home();
        // The FeedServer is started for the sync and is stopped in finally, even when an assertion
        // fails.
        FeedServer server = new FeedServer();
        try {
            f.onRefresh();
            idle();
            assertTrue(app.syncManager.getUpdatedCount() > 0);
            // The pull's sync reports updates, and the reload it causes gives World News a label.
            assertTrue(f.adapter.items.get(position(f, "World News")).statusLabel != null);
        } finally {
            server.stop();
        }
    }

    @Test
    public void moduleBroadcastReloadsOnlyWhenForcedOrUpdated() {
        ExploreData f = home();
        unread(2, 1);
        // A plain broadcast does not reload, so the item added after loading is not counted. With
        // forced set, Tech's label becomes 1.
        app.sendBroadcast(new Intent(app.moduleUpdateAction));
        idle();
        assertNull(f.adapter.items.get(position(f, "Tech")).statusLabel);
        app.sendBroadcast(new Intent(app.moduleUpdateAction).putExtra("forced", true));
        idle();
        assertEquals("1", f.adapter.items.get(position(f, "Tech")).statusLabel);
    }
}
