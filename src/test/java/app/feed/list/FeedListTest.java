/*
 * Tests the feed item list that MainActivity opens for a module. It covers item order, header and
 * slot rows, layouts and spans, paging, the long-press sheet, played toggling, options menu
 * actions, deletion with undo, search and suggestions, pull to refresh, broadcasts and resume, and
 * the bottom bar while scrolling. open() builds the activity once per test and opens modules by
 * type and id. Helpers seed FeedItem rows directly, read columns back, and drive the latest
 * dialog, sheet or snackbar by its text. Null entries in the adapter's items are header and slot
 * rows: titles() skips them and nulls() reports their positions.
 */
package app.feed.list;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.recyclerview.widget.GridLayoutManager;

import com.appyet.AppTestBase;
import com.appyet.activity.MainActivity;
import com.appyet.data.FeedItem;
import com.appyet.manager.SyncManager;
import com.appyet.view.observablescrollview.ScrollState;
import com.tally.erp.training.with.gst.R;

import app.feed.core.AppTypes;
import app.feed.provider.SuggestionProvider;
import app.sheet.menu.view.BottomSheetMenuView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The feed item list as MainActivity opens it. Feeds 1, 2, 3 belong to modules 4, 5, 6. */
public class FeedListTest extends AppTestBase {
    /**
     * Kept so that a test can pause and resume the activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    private FeedArticleListFragment open(String type, long moduleId) {
        // The activity is built and set up only on the first call. Later calls reuse it and
        // replace the content fragment.
        if (activity == null) {
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            activity = controller.get();
        }
        activity.openModule(type, moduleId, null, false, false);
        // idle() runs the work posted by openModule before the fragment in the content slot is
        // read.
        idle();
        return current();
    }

    private FeedArticleListFragment current() {
        return (FeedArticleListFragment) activity.getSupportFragmentManager().findFragmentByTag("ContentFrameFragment");
    }

    /** Stores n items of a feed titled prefix + i, item i published i minutes after the epoch. */
    private void insert(long feedId, String prefix, int n) {
        for (int i = 0; i < n; i++) {
            ContentValues v = new ContentValues();
            v.put("FeedId", feedId);
            v.put("Title", prefix + i);
            v.put("Link", "http://127.0.0.1/" + prefix + i);
            // Item i is published i minutes after the epoch, so higher numbers are newer. With n
            // of 3, a2 comes first in newest-first order.
            v.put("PubDate", i * 60000L);
            app.dbManager.getWritableDatabase().insert("FeedItem", null, v);
        }
    }

    private void sql(String sql, Object... args) {
        app.dbManager.getWritableDatabase().execSQL(sql, args);
    }

    private long column(String column, String title) {
        // IFNULL turns a NULL column into -1, which keeps a missing value apart from 0.
        // longForQuery throws if no row has the title.
        return DatabaseUtils.longForQuery(app.dbManager.getReadableDatabase(), "SELECT IFNULL(" + column + ", -1) FROM FeedItem WHERE Title = ?", new String[]{title});
    }

    private static List<String> titles(FeedArticleListFragment f) {
        List<String> titles = new ArrayList<>();
        for (FeedItem item : f.feedAdapter.getItems()) {
            if (item != null) {
                titles.add(item.getTitle());
            }
        }
        return titles;
    }

    /**
     * Positions of the null entries, which are the header and slot rows.
     */
    private static List<Integer> nulls(List<FeedItem> items) {
        List<Integer> nulls = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) == null) {
                nulls.add(i);
            }
        }
        return nulls;
    }

    /** The adapter position of the item with the title. */
    private static int position(FeedArticleListFragment f, String title) {
        List<FeedItem> items = f.feedAdapter.getItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) != null && items.get(i).getTitle().equals(title)) {
                return i;
            }
        }
        return -1;
    }

    private static int span(FeedArticleListFragment f) {
        return ((GridLayoutManager) f.recyclerView.getLayoutManager()).getSpanCount();
    }

    private void click(int menuId) {
        shadowOf(activity).clickMenuItem(menuId);
        idle();
    }

    private void choose(int index) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, index);
        idle();
    }

    private void confirm() {
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        idle();
    }

    /** The latest snackbar's view. */
    private View snack() {
        ViewGroup root = activity.findViewById(R.id.main_coordinator_layout);
        // Walks the children from the last one, so the most recently added snackbar is found
        // first.
        for (int i = root.getChildCount() - 1; ; i--) {
            if (root.getChildAt(i).findViewById(R.id.snackbar_text) != null) {
                return root.getChildAt(i);
            }
        }
    }

    private String snackText() {
        return ((TextView) snack().findViewById(R.id.snackbar_text)).getText().toString();
    }

    private void undo() {
        snack().findViewById(R.id.snackbar_action).performClick();
        // Advances the main looper 600 ms so that work posted with a delay after the undo click
        // has run before the list is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Long-presses a row and returns the sheet's entries. */
    private List<String> sheet(FeedArticleListFragment f, String title) {
        f.recyclerView.findViewHolderForAdapterPosition(position(f, title)).itemView.performLongClick();
        idle();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < menu().getChildCount(); i++) {
            rows.add(((TextView) menu().getChildAt(i)).getText().toString());
        }
        return rows;
    }

    private BottomSheetMenuView menu() {
        return (BottomSheetMenuView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.design_bottom_sheet)).getChildAt(0);
    }

    private void pick(int titleId) {
        // Clicks only the first row with that text and returns. If no row matches, nothing
        // happens.
        for (int i = 0; i < menu().getChildCount(); i++) {
            if (((TextView) menu().getChildAt(i)).getText().toString().equals(app.getString(titleId))) {
                menu().getChildAt(i).performClick();
                idle();
                return;
            }
        }
    }

    /** Null positions that insertSpacers gives 30 items in the layout. */
    private static List<Integer> spacers(FeedArticleListFragment f, String layout) {
        // Sets the layout on the fragment's module object, then runs insertSpacers on 30 blank
        // items to see where it puts null slots.
        f.module.setLayout(layout);
        List<FeedItem> items = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            items.add(new FeedItem());
        }
        f.insertSpacers(items, false, false);
        return nulls(items);
    }

    private static String text(FeedArticleListFragment f, int position, int viewId) {
        return ((TextView) f.recyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId)).getText().toString();
    }

    private static int visibility(FeedArticleListFragment f, int position, int viewId) {
        return f.recyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId).getVisibility();
    }

    @Test
    public void eachSourceListsItsItemsNewestFirstWithHeaderAndSlots() {
        // Feed 1 gets 15 items and feeds 2 and 3 get two each. b0 is starred, a14 gets a
        // thumbnail, and feed 3's items get an enclosure.
        insert(1, "a", 15);
        insert(2, "b", 2);
        insert(3, "c", 2);
        sql("UPDATE FeedItem SET IsStar = 1 WHERE Title = 'b0'");
        sql("UPDATE FeedItem SET Thumbnail = 'http://127.0.0.1:9/a.png' WHERE Title = 'a14'");
        sql("UPDATE FeedItem SET EnclosureLink = 'http://127.0.0.1:9/c.mp3' WHERE FeedId = 3");
        FeedArticleListFragment f = open("Feed", 4);
        // Module 4 puts its header at 0 and slot rows at 2 and 13, eleven apart, with a14 at
        // position 1.
        assertEquals(asList(0, 2, 13), nulls(f.feedAdapter.getItems()));
        assertEquals(asList("a14", "a13"), titles(f).subList(0, 2));
        assertEquals(15, titles(f).size());
        assertEquals(R.layout.feeditem_list_item_classic_rich_ex, f.feedAdapter.itemLayout);
        assertEquals(1, span(f));
        assertEquals(View.GONE, f.emptyView.getVisibility());
        assertEquals("a14", text(f, 1, R.id.feeditem_title));
        assertEquals("World News", text(f, 1, R.id.feeditem_feed_title));
        // The thumbnail shows for a14 at position 1, while a13 at position 3 has no image.
        assertEquals(View.VISIBLE, visibility(f, 1, R.id.feeditem_image));
        assertEquals(View.GONE, visibility(f, 3, R.id.feeditem_image));

        f = open("Media", 6);
        assertEquals(asList("c1", "c0"), titles(f));
        FeedItem c1 = f.feedAdapter.getItem(1);
        // Setting DownloadState 2 and PercentDownloaded 40, then refreshing the item, makes its
        // row read 40%.
        c1.DownloadState = 2;
        c1.PercentDownloaded = 40;
        f.feedAdapter.refreshItem(c1);
        idle();
        assertEquals("40%", text(f, 1, R.id.feeditem_download_state));
        assertEquals(View.GONE, visibility(f, 3, R.id.feeditem_download));
        f = open("FeedGroup", 7);
        // Group module 7 merges feeds 1 and 2 by publish time. b1 and a1 share 60000 ms and are
        // listed b first, and likewise b0 and a0 at 0.
        assertEquals(asList("b1", "a1", "b0", "a0"), titles(f).subList(13, 17));
        assertEquals(R.layout.feeditem_list_item_classic_mg_card_light, f.feedAdapter.itemLayout);
        f = open("FeedQuery", 8);
        // Query module 8 returns only the starred b0 and shows its star.
        assertEquals(asList("b0"), titles(f));
        assertEquals(View.VISIBLE, visibility(f, 1, R.id.feeditem_star));
        // Downloads module 10 holds no items, so its empty view shows.
        assertEquals(View.VISIBLE, open("Downloads", 10).emptyView.getVisibility());
        f = open("Feed", 5);
        assertEquals(asList("b1", "b0"), titles(f));
        assertEquals(R.layout.feeditem_grid_item_classic_simple, f.feedAdapter.itemLayout);
        // Feed module 5 uses the simple grid item with three columns.
        assertEquals(3, span(f));
        // Without a DisplayType the list shows every item.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.main_content_frame, new FeedArticleListFragment(), "ContentFrameFragment").commitNow();
        idle();
        // A fragment made without arguments lists all 19 items: 15 plus 2 plus 2.
        assertEquals(19, titles(current()).size());
        // Submitting b1 leaves only b1 in the current list.
        current().searchView.setQuery("b1", true);
        idle();
        assertEquals(asList("b1"), titles(current()));
    }

    @Test
    public void scrollingToTheEndLoadsPagesUntilAShortOne() {
        // With 98 items, the first page shows 50 and the next page the remaining 48.
        insert(1, "a", 98);
        FeedArticleListFragment f = open("Feed", 4);
        assertEquals(50, titles(f).size());
        // A layout change in between keeps the next page where the first one ended.
        f.onLayoutSelected("LIST");
        // Scrolling to the last position triggers loading of the next page.
        f.recyclerView.scrollToPosition(f.feedAdapter.getItemCount() - 1);
        idle();
        List<String> t = titles(f);
        assertEquals(98, t.size());
        // Every item appears exactly once, from a97 down to a0, with no gap or repeat across the
        // pages.
        for (int i = 0; i < 98; i++) {
            assertEquals("a" + (97 - i), t.get(i));
        }
        // 48 rows end paging, even with the slot rows they get.
        assertTrue(f.endOfList);
        List<Integer> slots = nulls(f.feedAdapter.getItems());
        // From the second gap on, slot rows are 11 positions apart across both pages. The first
        // gap, after the header, is left out of the check.
        for (int i = 2; i < slots.size(); i++) {
            assertEquals(11, slots.get(i) - slots.get(i - 1));
        }
        // Scrolling to the end again after a short page loads nothing more.
        f.recyclerView.scrollToPosition(f.feedAdapter.getItemCount() - 1);
        idle();
        assertEquals(98, titles(f).size());
    }
    @Test
    public void sheetTogglesStarAndReadAndDeletesWithUndo() {
        // With MarkUnreadOnStar set, starring also marks the item unread, as the IsRead check
        // after the star shows.
        app.getSharedPreferences("app", 0).edit().putBoolean("MarkUnreadOnStar", true).commit();
        insert(1, "a", 3);
        sql("UPDATE FeedItem SET IsRead = 1");
        FeedArticleListFragment f = open("Feed", 4);
        assertEquals(asList(app.getString(R.string.toggle_star), app.getString(R.string.toggle_read), app.getString(R.string.delete)), sheet(f, "a2"));
        pick(R.string.toggle_star);
        assertEquals(1, column("IsStar", "a2"));
        assertEquals(0, column("IsRead", "a2"));
        sheet(f, "a2");
        pick(R.string.toggle_read);
        assertEquals(1, column("IsRead", "a2"));
        sheet(f, "a2");
        pick(R.string.delete);
        assertEquals(asList("a1", "a0"), titles(f));
        // The snackbar reports the number deleted, and undo puts a2 back in its place.
        assertEquals("1 " + app.getString(R.string.deleted), snackText());
        undo();
        assertEquals(asList("a2", "a1", "a0"), titles(f));
    }

    @Test
    public void sheetHidesEntriesByRulesAndGoesToTheItemsChannel() {
        insert(1, "a", 1);
        insert(3, "c", 1);
        sql("UPDATE FeedItem SET EnclosureLink = 'http://127.0.0.1:9/c.mp3' WHERE Title = 'c0'");
        // The podcast feed's metadata forbids deleting; an enclosure without a download offers it.
        List<String> rows = sheet(open("Media", 6), "c0");
        assertTrue(rows.contains(app.getString(R.string.toggle_played)) && rows.contains(app.getString(R.string.download)));
        assertFalse(rows.contains(app.getString(R.string.delete)) || rows.contains(app.getString(R.string.goto_channel))
                || rows.contains(app.getString(R.string.pause)) || rows.contains(app.getString(R.string.resume)));
        // In group module 7 an item also offers goto_channel, which opens module 4, its feed's own
        // module, with DisplayType Module.
        FeedArticleListFragment f = open("FeedGroup", 7);
        assertEquals(asList(app.getString(R.string.toggle_star), app.getString(R.string.toggle_read), app.getString(R.string.goto_channel),
                app.getString(R.string.delete)), sheet(f, "a0"));
        pick(R.string.goto_channel);
        assertEquals(Long.valueOf(4), current().moduleId);
        assertEquals(AppTypes.DisplayType.Module, current().sourceType);
    }

    @Test
    public void playedToggleFollowsDurationAndPosition() {
        // Four enclosure items with different duration, position and read states are each toggled
        // once.
        insert(3, "c", 4);
        sql("UPDATE FeedItem SET EnclosureLink = 'http://127.0.0.1:9/c.mp3'");
        sql("UPDATE FeedItem SET EnclosureDuration = 300, EnclosureCurrentPosition = 300, IsRead = 1 WHERE Title = 'c3'");
        sql("UPDATE FeedItem SET EnclosureDuration = 300 WHERE Title = 'c2'");
        sql("UPDATE FeedItem SET EnclosureCurrentPosition = 5, IsRead = 1 WHERE Title = 'c1'");
        FeedArticleListFragment f = open("Media", 6);
        for (String title : asList("c3", "c2", "c1", "c0")) {
            // markPlayedAt takes an adapter position, so the title lookup accounts for the slot
            // rows.
            f.markPlayedAt(position(f, title));
            idle();
        }
        // Played becomes unplayed at 0; a known duration is played to its end; progress without a
        // duration goes back to 0; nothing at all becomes position 1.
        assertEquals(asList(0L, 300L, 0L, 1L), asList(column("EnclosureCurrentPosition", "c3"), column("EnclosureCurrentPosition", "c2"),
                column("EnclosureCurrentPosition", "c1"), column("EnclosureCurrentPosition", "c0")));
        // IsRead flips along with the position: c3 and c1 become unread, and c2 and c0 become
        // read.
        assertEquals(asList(0L, 1L, 0L, 1L), asList(column("IsRead", "c3"), column("IsRead", "c2"), column("IsRead", "c1"), column("IsRead", "c0")));
    }

    @Test
    public void optionsHideReadSortPickLayoutAndMarkAllRead() {
        insert(1, "a", 3);
        sql("UPDATE FeedItem SET IsRead = 1 WHERE Title = 'a0'");
        FeedArticleListFragment f = open("Feed", 4);
        // Hide read drops a0 and is remembered in the HideRead preference. Show read brings a0
        // back.
        click(R.id.menu_hide_read);
        assertEquals(asList("a2", "a1"), titles(f));
        assertTrue(app.getSharedPreferences("app", 0).getBoolean("HideRead", false));
        click(R.id.menu_show_read);
        assertEquals(asList("a2", "a1", "a0"), titles(f));
        click(R.id.menu_sortby);
        // Sort choice 1 lists oldest first and is stored as SortOrder 1.
        choose(1);
        assertEquals(asList("a0", "a1", "a2"), titles(f));
        assertEquals(1, app.getSharedPreferences("app", 0).getInt("SortOrder", 0));
        click(R.id.menu_layout);
        // The picker lists LAYOUTS in order, so the index of CARD_MAGAZINE_X3 selects it. The
        // choice is saved on module 4 and gives three columns.
        choose(asList(LayoutPickerDialogFragment.LAYOUTS).indexOf("CARD_MAGAZINE_X3"));
        assertEquals("CARD_MAGAZINE_X3", app.dbManager.getModule(4L).getLayout());
        assertEquals(R.layout.feeditem_list_item_classic_mg_card_x3_light, f.feedAdapter.itemLayout);
        assertEquals(3, span(f));
        click(R.id.menu_mark_all_read);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // After the confirmation, no row with IsRead 0 remains.
        assertEquals(0, DatabaseUtils.queryNumEntries(app.dbManager.getReadableDatabase(), "FeedItem", "IsRead = 0"));
        // A layout picked on an empty list keeps the empty view.
        f = open("Feed", 5);
        f.onLayoutSelected("LIST");
        assertEquals(View.VISIBLE, f.emptyView.getVisibility());
    }

    @Test
    public void deleteAllKeepsStarredAndUndeletableFeedsAndUndoRestores() {
        insert(1, "a", 3);
        sql("UPDATE FeedItem SET IsRead = 1 WHERE Title IN ('a0', 'a1')");
        sql("UPDATE FeedItem SET IsStar = 1 WHERE Title = 'a1'");
        FeedArticleListFragment f = open("Feed", 4);
        click(R.id.menu_deleteallread);
        // Delete all read removes only a0, because a1 is starred. Undo restores a0.
        confirm();
        assertEquals(asList("a2", "a1"), titles(f));
        assertEquals("1 " + app.getString(R.string.deleted), snackText());
        undo();
        assertEquals(asList("a2", "a1", "a0"), titles(f));
        // Delete all removes a2 and a0 but keeps the starred a1, so the snackbar reports 2
        // deleted.
        click(R.id.menu_delete_all);
        confirm();
        assertEquals(asList("a1"), titles(f));
        assertEquals("2 " + app.getString(R.string.deleted), snackText());
        insert(3, "c", 1);
        // The podcast feed forbids deleting, so delete all on module 6 keeps c0 and reports 0.
        f = open("Media", 6);
        click(R.id.menu_delete_all);
        confirm();
        assertEquals(asList("c0"), titles(f));
        assertEquals("0 " + app.getString(R.string.deleted), snackText());
    }

    @Test
    public void searchSavesTheQueryOpensResultsAndASuggestionFillsIt() throws Exception {
        insert(1, "a", 12);
        FeedArticleListFragment f = open("Feed", 4);
        // Submitting a1 opens a Search display whose matches, newest first, are a11, a10 and a1.
        f.searchView.setQuery("a1", true);
        idle();
        FeedArticleListFragment results = current();
        assertEquals(AppTypes.DisplayType.Search, results.sourceType);
        assertEquals(asList("a11", "a10", "a1"), titles(results));
        // The query is saved on a thread of its own.
        Uri uri = Uri.parse("content://" + SuggestionProvider.AUTHORITY + "/search_suggest_query");
        Cursor cursor = null;
        // Polls up to 50 times at 100 ms intervals, about five seconds in all, until the provider
        // returns the saved query.
        for (int i = 0; i < 50 && (cursor == null || cursor.getCount() == 0); i++) {
            Thread.sleep(100);
            cursor = app.getContentResolver().query(uri, null, null, new String[]{""}, null);
        }
        assertEquals(1, cursor.getCount());
        // A cursor adapter over the provider's rows lets onSuggestionClick(0) put the first
        // suggestion into the query.
        results.searchView.setSuggestionsAdapter(new SimpleCursorAdapter(activity, android.R.layout.simple_list_item_1, cursor,
                new String[]{"suggest_text_1"}, new int[]{android.R.id.text1}, 0));
        results.onSuggestionClick(0);
        idle();
        assertEquals("a1", results.searchView.getQuery().toString());
        assertEquals("a1", current().searchTerm);
    }

    @Test
    public void pullReloadsAndSyncsTheFeedModuleOrEverything() {
        final List<String> syncs = new ArrayList<>();
        // Replaces the sync manager with one that records its calls instead of syncing.
        app.syncManager = new SyncManager(app) {
            @Override
            public void syncModule(Long moduleId, boolean forced) {
                syncs.add("module " + moduleId);
            }

            @Override
            public void syncAll(boolean forced) {
                syncs.add("all");
            }
        };
        FeedArticleListFragment f = open("Feed", 4);
        // The item is inserted after the list has opened, so seeing it after onRefresh shows that
        // the pull reloads.
        insert(1, "a", 1);
        f.onRefresh();
        idle();
        assertEquals(asList("a0"), titles(f));
        open("FeedGroup", 7).onRefresh();
        idle();
        // The feed module syncs only its own module, while the group module syncs everything.
        assertEquals(asList("module 4", "all"), syncs);
    }

    @Test
    public void tappingAnItemOpensItThroughTheActivity() {
        insert(1, "a", 2);
        FeedArticleListFragment f = open("Feed", 4);
        // The tap goes through the activity, which starts an intent carrying the item's link.
        f.recyclerView.findViewHolderForAdapterPosition(position(f, "a0")).itemView.performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://127.0.0.1/a0", view.getDataString());
    }

    @Test
    public void refreshBroadcastReloadsAndResumeUpdatesRowsInPlace() {
        insert(1, "a", 2);
        FeedArticleListFragment f = open("Feed", 4);
        insert(1, "b", 1);
        app.sendBroadcast(new Intent(app.refreshAction));
        idle();
        // b0 shares a0's publish time and is listed before it.
        assertEquals(asList("a1", "b0", "a0"), titles(f));
        FeedItem first = f.feedAdapter.getItem(1);
        // After a database edit made between pause and resume, the adapter keeps the same FeedItem
        // object and updates its fields in place.
        controller.pause();
        sql("UPDATE FeedItem SET Title = 'renamed', IsStar = 1 WHERE Title = 'a1'");
        controller.resume();
        idle();
        assertSame(first, f.feedAdapter.getItem(1));
        assertEquals("renamed", first.getTitle());
        assertTrue(first.getIsStar());
    }

    @Test
    public void scrollingShowsTheMediaControlsOnlyWhileAnItemPlays() {
        FeedArticleListFragment f = open("Feed", 4);
        View controls = activity.findViewById(R.id.media_controls);
        // Scrolling up hides the bottom bar and scrolling down shows it. The media controls stay
        // gone until playingFeedItemId is set.
        f.onUpOrCancelMotionEvent(ScrollState.UP);
        assertFalse(activity.isBottomBarVisible());
        f.onUpOrCancelMotionEvent(ScrollState.DOWN);
        assertTrue(activity.isBottomBarVisible());
        assertEquals(View.GONE, controls.getVisibility());
        app.playingFeedItemId = 1L;
        f.onUpOrCancelMotionEvent(ScrollState.UP);
        f.onUpOrCancelMotionEvent(ScrollState.DOWN);
        assertEquals(View.VISIBLE, controls.getVisibility());
    }

    @Test
    public void slotPositionsFollowTheLayout() {
        FeedArticleListFragment f = open("Feed", 4);
        // For 30 items, LIST and TILE place slots every 11 positions, starting at 1 and 2
        // respectively. GRID and CARD_MAGAZINE_X3 place them every 16, starting at 3.
        assertEquals(asList(1, 12, 23), spacers(f, "LIST"));
        assertEquals(asList(3, 19), spacers(f, "GRID"));
        assertEquals(asList(2, 13, 24), spacers(f, "TILE"));
        assertEquals(asList(3, 19), spacers(f, "CARD_MAGAZINE_X3"));
    }
}
