/*
 * Runs a full sync and then a single-module sync against the local feed server, checking stored
 * items, unread counts and broadcasts. It proves that reading the same items a second time neither
 * duplicates them nor resets their read state.
 */
package app.feed.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.appyet.AppTestBase;
import com.appyet.data.Feed;
import com.appyet.data.FeedItem;

import org.junit.Test;

import app.feed.parser.FeedServer;

import java.util.List;

public class SyncManagerTest extends AppTestBase {
    /**
     * Scans every stored feed for the id and returns its unread count, or -1 when no feed has that
     * id, so an absent feed fails the assertion.
     */
    private long unread(long feedId) {
        for (Feed feed : app.dbManager.getFeeds()) {
            if (feed.getFeedId() == feedId) {
                return feed.getUnreadCount();
            }
        }
        return -1;
    }

    @Test
    public void syncStoresNewItemsOnceAndKeepsTheirState() throws Exception {
        FeedServer server = new FeedServer();
        try {
            app.syncManager.sync(null, true);
            idle();
            // Six new items equal the two unread ones counted in each of feeds 1, 2 and 3.
            assertEquals(6, app.syncManager.getUpdatedCount());
            assertEquals(0, app.getActiveSyncCount());
            assertEquals(2, unread(1));
            assertEquals(2, unread(2));
            assertEquals(2, unread(3));
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            // The broadcast count is kept so that index count later picks the first broadcast sent
            // by syncModule.
            int count = sent.size();
            Intent update = sent.get(count - 2);
            assertEquals(app.moduleUpdateAction, update.getAction());
            assertTrue(update.getBooleanExtra("forced", false));
            assertEquals(app.refreshAction, sent.get(count - 1).getAction());
            FeedItem first = app.dbManager.getFeedItemsByModule(4L, 50, 0).get(0);
            assertEquals("Storm reaches the coast", first.getTitle());
            assertEquals("World News", first.getFeed().getTitle());
            app.dbManager.updateRead(first, true);

            // The stored sync state is dropped so that the same items are read again.
            app.dbManager.getWritableDatabase().execSQL("UPDATE Feed SET ContentHash = NULL");
            app.syncManager.syncModule(4L, false);
            idle();
            // No item counts as updated and the module still holds two items, while the read mark
            // set above leaves feed 1 with one unread.
            assertEquals(0, app.syncManager.getUpdatedCount());
            assertEquals(4L, shadowOf(app).getBroadcastIntents().get(count).getLongExtra("moduleid", -1));
            assertEquals(2, app.dbManager.getFeedItemsByModule(4L, 50, 0).size());
            assertEquals(1, unread(1));
        } finally {
            server.stop();
        }
    }
}
