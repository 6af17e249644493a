/*
 * Opens FeedArticleListFragment in preview mode and checks two things: a feed's items are listed
 * from the network without being written to the database, and a page that is not a feed leaves the
 * empty view visible.
 */
package app.feed.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;

import com.appyet.AppTestBase;
import com.appyet.activity.MainActivity;
import com.tally.erp.training.with.gst.R;

import org.junit.Test;

import app.feed.list.FeedArticleListFragment;

public class PreviewListTest extends AppTestBase {
    /**
     * Builds the preview arguments and swaps the fragment into the main content frame with
     * commitNow so it is attached at once, then idles so the fetch and list update finish before
     * the caller asserts.
     */
    private FeedArticleListFragment preview(MainActivity activity, String path) {
        Bundle args = new Bundle();
        args.putString("DisplayType", "Preview");
        args.putString("PreviewLink", "http://127.0.0.1:8766/" + path);
        args.putString("PreviewTitle", "Preview");
        FeedArticleListFragment fragment = new FeedArticleListFragment();
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_content_frame, fragment, "ContentFrameFragment").commitNow();
        idle();
        return fragment;
    }

    @Test
    public void previewListsTheFeedWithoutStoringIt() throws Exception {
        app.slotsDisabled = true;
        MainActivity activity = startMain();
        FeedServer server = new FeedServer();
        try {
            FeedArticleListFragment fragment = preview(activity, "tech.atom");
            assertEquals(3, fragment.feedAdapter.getItemCount());
            assertEquals(View.GONE, fragment.emptyView.getVisibility());
            // An empty first page of stored items shows that the preview persisted nothing.
            assertTrue(app.dbManager.getAllFeedItems(50, 0).isEmpty());

            assertEquals(View.VISIBLE, preview(activity, "page.html").emptyView.getVisibility());
        } finally {
            server.stop();
        }
    }
}
