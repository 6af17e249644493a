/*
 * Exercises DbManager over the modules and feeds already in the store, after setUp writes FeedItem
 * rows: sixty for feed 1 and one each for feeds 2 and 3. The tests page and filter items by
 * module, feed group, search text, stored SQL query and id list. They also check how read, star,
 * deleted, sticky and subscription changes show up in unread counts and later queries. The queries
 * follow the sort-order and hide-read settings, so tests that change them set them back.
 */
package com.appyet.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.appyet.AppTestBase;

import org.junit.Before;
import org.junit.Test;

import app.feed.model.FeedGroupData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The store's rules that the lists and the home grid rest on, over the shipped modules and feeds. */
public class DbManagerTest extends AppTestBase {
    private DbManager db;

    @Before
    public void setUp() {
        db = app.dbManager;
        // Feed 1 (World News, module 4): items 1..60, newer with the id; item 2 has an enclosure.
        for (int i = 1; i <= 60; i++) {
            // The publication date grows with the index, so News 60 is the newest item.
            insert(1, "News " + i, i * 1000L, i == 2 ? "http://127.0.0.1/a.mp3" : null);
        }
        insert(2, "Tech one", 5L, null);
        insert(3, "Podcast one", 6L, "http://127.0.0.1/p.mp3");
    }

    /**
     * Writes straight into the FeedItem table and leaves other columns at their defaults; the
     * assertions rely on such rows counting as unread and not deleted.
     */
    private void insert(long feedId, String title, long date, String enclosure) {
        ContentValues v = new ContentValues();
        v.put("FeedId", feedId);
        v.put("Title", title);
        v.put("PubDate", date);
        v.put("EnclosureLink", enclosure);
        db.getWritableDatabase().insert("FeedItem", null, v);
    }

    @Test
    public void seedsTheShippedModulesAndFeedsOnce() {
        // Seeding again must not add anything: the module count still equals the metadata's module
        // list, and there are still three feeds.
        db.seed(app.metadata);
        assertEquals(app.metadata.MetadataModules.size(), db.getModules().size());
        assertEquals(3, db.getFeeds().size());
        assertEquals(60, db.getFeeds().get(0).getUnreadCount());
    }

    @Test
    public void pagesNewestFirstAndFollowsSortAndHideRead() {
        // Module 4 pages newest first. Limit 50 at offset 0 gives News 60 down to News 11, and
        // offset 50 gives the remaining ten, starting at News 10.
        List<FeedItem> first = db.getFeedItemsByModule(4L, 50, 0);
        assertEquals(50, first.size());
        assertEquals("News 60", first.get(0).getTitle());
        assertEquals(1L, (long) first.get(0).getFeed().getFeedId());
        List<FeedItem> second = db.getFeedItemsByModule(4L, 50, 50);
        assertEquals(10, second.size());
        assertEquals("News 10", second.get(0).getTitle());

        // Sort order 1 puts the oldest item first. It is reset to 0 so the checks below see newest
        // first again.
        app.settings.setSortOrder(1);
        assertEquals("News 1", db.getFeedItemsByModule(4L, 1, 0).get(0).getTitle());
        app.settings.setSortOrder(0);

        // With News 60 read and hide-read on, the first item is News 59.
        db.updateRead(first.get(0), true);
        app.settings.setHideRead(true);
        assertEquals("News 59", db.getFeedItemsByModule(4L, 1, 0).get(0).getTitle());
        app.settings.setHideRead(false);
    }

    @Test
    public void selectsByGroupSearchQueryAndDownloadFilter() {
        FeedGroupData group = new FeedGroupData();
        group.feedIds = Arrays.asList(2L, 3L);
        // The group lists feeds 2 and 3, which hold one unread item each.
        assertEquals(2, db.getFeedItemsByFeedGroup(group, 50, 0).size());
        assertEquals(2, db.countFeedGroupUnread(group.feedIds));
        // The search matches by substring, so "News 1" finds News 1 and News 10 to News 19, eleven
        // titles.
        assertEquals(11, db.searchFeedItems("News 1", 50, 0).size());

        // Once the Tech item is starred, the first stored feed query counts exactly one item, and
        // module 8's cached query list returns it.
        String starred = app.metadata.MetadataModuleFeedSqls.get(0).Query;
        db.updateStar(db.searchFeedItems("Tech", 1, 0).get(0).getFeedItemId(), true);
        assertEquals(1L, (long) db.countFeedQueryItems(starred));
        assertEquals("Tech one", app.feedCache.getFeedQueryItems(db.getModule(8L), 50, 0).get(0).getTitle());

        // All 62 items fit in the limit of 100. Removing the podcast's id leaves feed 1's item 2
        // as the only enclosure in the list, and an empty id list yields no rows.
        List<Long> ids = new ArrayList<>();
        for (FeedItem item : db.getAllFeedItems(100, 0)) {
            ids.add(item.getFeedItemId());
        }
        ids.remove(db.searchFeedItems("Podcast", 1, 0).get(0).getFeedItemId());
        List<FeedItem> downloads = db.getFeedItemsWhere("EnclosureLink is not null AND IsDeleted = 0", ids, 50, 0);
        assertEquals(1, downloads.size());
        assertEquals("News 2", downloads.get(0).getTitle());
        assertTrue(db.getFeedItemsWhere("EnclosureLink is not null", new ArrayList<Long>(), 50, 0).isEmpty());
    }

    @Test
    public void marksReadByModuleQueryAndItems() {
        // Marking module 5 read clears the second feed and leaves the first feed's sixty unread.
        db.markModuleRead(5L);
        assertEquals(0, db.getFeeds().get(1).getUnreadCount());
        assertEquals(60, db.getFeeds().get(0).getUnreadCount());

        FeedItem podcast = db.searchFeedItems("Podcast", 1, 0).get(0);
        db.updateStar(podcast.getFeedItemId(), true);
        // Marking by that query reads only the starred podcast, which clears feed 3. The query's
        // count then drops to 0, so it selects only unread items.
        db.markReadByQuery(app.metadata.MetadataModuleFeedSqls.get(0).Query);
        assertEquals(0, db.getFeeds().get(2).getUnreadCount());
        assertEquals(0L, (long) db.countFeedQueryItems(app.metadata.MetadataModuleFeedSqls.get(0).Query));

        // Reading the newest ten of module 4 leaves 50 unread.
        db.markItemsRead(db.getFeedItemsByModule(4L, 10, 0));
        assertEquals(50, db.getFeeds().get(0).getUnreadCount());
        // A feed group owns no feeds: it marks the feeds its data lists.
        db.markModuleRead(7L);
        assertEquals(0, db.getFeeds().get(0).getUnreadCount());
        // A new unread item in feed 3 is cleared again by markAllRead.
        insert(3, "Podcast two", 7L, null);
        db.markAllRead();
        assertEquals(0, db.getFeeds().get(2).getUnreadCount());
    }

    @Test
    public void deletesItemsAndKeepsThemOutOfLists() {
        List<FeedItem> items = db.getFeedItemsByModule(4L, 3, 0);
        // The return value is the number of rows changed, three here.
        assertEquals(3, db.setItemsDeleted(items, true));
        // The three newest items are now hidden, so the list starts at News 57.
        assertEquals("News 57", db.getFeedItemsByModule(4L, 1, 0).get(0).getTitle());
        // The rows are read again from the store, which shows the flag was written.
        assertTrue(db.reloadFeedItems(items).get(0).getIsDeleted());
        // Undeleting News 60 alone puts it back first.
        db.setItemDeleted(items.get(0), false);
        assertEquals("News 60", db.getFeedItemsByModule(4L, 1, 0).get(0).getTitle());
    }

    @Test
    public void stickySubscriptionAndCleanUp() {
        db.setModuleStickyOnTop(5L, true);
        assertTrue(db.getModule(5L).getIsStickyOnTop());
        // Unsubscribing module 4 drops it from getModules. cleanUp then removes its feed and
        // items, which leaves two feeds and an empty list.
        db.updateModuleSubscription(4L, false);
        assertEquals(app.metadata.MetadataModules.size() - 1, db.getModules().size());
        db.cleanUp();
        assertEquals(2, db.getFeeds().size());
        assertTrue(db.getFeedItemsByModule(4L, 50, 0).isEmpty());
    }
}
