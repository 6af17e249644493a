/*
 * Tests enclosure downloads started from a feed item's bottom sheet through the app's ExoPlayer
 * download tracker, against a local HTTP server whose behaviour two static flags switch. Each test
 * inserts items into feed 3, opens module 6 or the downloads entry, picks sheet rows by their
 * titles and waits with await. await drains the main looper between short sleeps while the
 * download manager works on its own thread. Row updates come from calling refreshVisibleRows
 * directly, after which the row's state, percent and text are compared with the tracker's
 * Download.
 */
package com.appyet.exoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.appyet.AppTestBase;
import com.appyet.activity.MainActivity;
import com.appyet.data.FeedItem;
import com.google.android.exoplayer2.offline.Download;
import com.sun.net.httpserver.HttpServer;
import com.tally.erp.training.with.gst.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.feed.list.FeedArticleListFragment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * Enclosure downloads from the item list, served by a local server that holds back the media while `hold` is set
 * and answers 404 while `missing` is set.
 */
public class MediaDownloadTest extends AppTestBase {
    /**
     * Each enclosure URL is this base plus a file name, and the tracker looks downloads up by that
     * full URL.
     */
    private static final String URL = "http://127.0.0.1:8768/";
    /**
     * Only the length of the body matters: 65536 bytes.
     */
    private static final byte[] MEDIA = new byte[64 * 1024];
    /**
     * The server's pool threads read these flags while the test thread writes them, hence
     * volatile.
     */
    private static volatile boolean hold;
    private static volatile boolean missing;
    private HttpServer server;
    private FeedArticleListFragment list;

    @Before
    public void serve() throws Exception {
        // Each test starts with the media held and present; tests that need a quick finish clear
        // hold first.
        hold = true;
        missing = false;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8768), 0);
        // A cached pool serves a held response and a new request, such as one after a resume, at
        // the same time.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            if (missing) {
                // A length of -1 sends no body, so the download fails.
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            exchange.sendResponseHeaders(200, MEDIA.length);
            try (OutputStream out = exchange.getResponseBody()) {
                // A quarter at once, then one byte at a time while held, then the rest.
                int sent = MEDIA.length / 4;
                out.write(MEDIA, 0, sent);
                out.flush();
                // The loop stops one byte short, so a held download cannot finish. For example,
                // 16384 bytes go out first, then one byte every 20 ms until hold clears.
                while (hold && sent < MEDIA.length - 1) {
                    out.write(MEDIA[sent++]);
                    out.flush();
                    Thread.sleep(20);
                }
                // Once hold clears, whatever remains goes out at once.
                out.write(MEDIA, sent, MEDIA.length - sent);
            } catch (Exception ex) {
                // the client dropped the connection (pause)
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        // Stopping with no delay frees the port for the next test's server.
        server.stop(0);
    }

    @Test
    public void downloadShowsProgressUntilComplete() {
        long id = addItem("Episode", URL + "e1.mp4");
        int pos = open("Media", 6L, id);
        // Before any download, the sheet offers only Download.
        assertEquals("[Download]", titles(pos));
        choose(pos, "Download");
        assertTrue(findText(list.getActivity().findViewById(android.R.id.content), "Downloading: Episode"));
        Download download = tracker().getDownload(URL + "e1.mp4");
        // The request carries the item id as its id and the title as its data.
        assertEquals(String.valueOf(id), download.request.id);
        assertEquals("Episode", new String(download.request.data));
        FeedItem row = list.getItemAt(pos);
        // Waits until a refresh puts the row in the downloading state with a percent strictly
        // between 0 and 100; the held server keeps that window open.
        await(() -> refreshed(row, Download.STATE_DOWNLOADING) && row.PercentDownloaded > 0 && row.PercentDownloaded < 100);
        idle();
        // The state text is the percent cut to a whole number with a percent sign, so 37.6 shows
        // as "37%".
        assertEquals((int) row.PercentDownloaded + "%", stateText(pos));
        hold = false;
        await(() -> refreshed(row, Download.STATE_COMPLETED) && row.PercentDownloaded == 100);
        idle();
        assertEquals("Downloaded", stateText(pos));
        // Once the download is complete, only Delete download is offered.
        assertEquals("[Delete download]", titles(pos));
    }

    @Test
    public void pauseResumeDeleteChangeTheDownload() {
        long id = addItem("Talk", URL + "e2.mp4");
        int pos = open("Media", 6L, id);
        choose(pos, "Download");
        await(() -> state("e2.mp4") == Download.STATE_DOWNLOADING);
        // A running download offers Delete download and Pause; pausing gives STATE_STOPPED and
        // offers Resume.
        assertEquals("[Delete download, Pause]", titles(pos));
        choose(pos, "Pause");
        await(() -> state("e2.mp4") == Download.STATE_STOPPED);
        assertEquals("[Delete download, Resume]", titles(pos));
        choose(pos, "Resume");
        await(() -> state("e2.mp4") == Download.STATE_DOWNLOADING);
        hold = false;
        await(() -> state("e2.mp4") == Download.STATE_COMPLETED);
        choose(pos, "Delete download");
        // After the delete, the tracker has no download for the URL. A refresh sets the row's
        // state to -1, and Download is offered again.
        await(() -> tracker().getDownload(URL + "e2.mp4") == null);
        FeedItem row = list.getItemAt(pos);
        assertTrue(refreshed(row, -1));
        assertEquals("[Download]", titles(pos));
    }

    @Test
    public void resumeStartsAFailedDownloadAgain() {
        hold = false;
        missing = true;
        long id = addItem("Lost", URL + "e3.mp4");
        int pos = open("Media", 6L, id);
        // The manager's own retries of the 404 are left out, so that it fails at once.
        ExoDownLoadManger.getSingle().getDownloadManager().setMinRetryCount(0);
        choose(pos, "Download");
        // A 404 ends in the failed state, which offers Resume. Once missing is cleared, Resume
        // starts the download again and it completes.
        await(() -> state("e3.mp4") == Download.STATE_FAILED);
        assertEquals("[Delete download, Resume]", titles(pos));
        missing = false;
        choose(pos, "Resume");
        await(() -> state("e3.mp4") == Download.STATE_COMPLETED);
    }

    @Test
    public void downloadsEntryListsExactlyTheDownloadedItems() {
        hold = false;
        addItem("Plain", URL + "a.mp4");
        long b = addItem("Second", URL + "b.mp4");
        long c = addItem("Third", URL + "c.mp4");
        MainActivity activity = startMain();
        // Items b and c are downloaded straight through the tracker; a is never downloaded and
        // must not be listed.
        tracker().download(null, String.valueOf(b), "Second", URL + "b.mp4", "mp4", null);
        tracker().download(null, String.valueOf(c), "Third", URL + "c.mp4", "mp4", null);
        await(() -> state("b.mp4") == Download.STATE_COMPLETED && state("c.mp4") == Download.STATE_COMPLETED);
        // With downloads present, the menu offers the downloads entry, which opens module 10.
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_downloads).isVisible());
        shadowOf(activity).clickMenuItem(R.id.menu_downloads);
        idle();
        list = (FeedArticleListFragment) activity.getSupportFragmentManager().findFragmentByTag("ContentFrameFragment");
        assertEquals(Long.valueOf(10), activity.currentModuleId);
        List<Long> ids = new ArrayList<>();
        // Null entries in the adapter's list are skipped, and the ids are compared as sets so
        // their order does not matter.
        for (FeedItem item : list.feedAdapter.getItems()) {
            if (item != null) {
                ids.add(item.getFeedItemId());
            }
        }
        assertEquals(new TreeSet<>(Arrays.asList(b, c)), new TreeSet<>(ids));
    }

    @Test
    public void sheetHasNoDownloadEntriesWithoutEnclosureOrWhenPodcastDownloadsAreOff() {
        hold = false;
        long plain = addItem("Notes", null);
        long done = addItem("Done", URL + "d.mp4");
        startMain();
        tracker().download(null, String.valueOf(done), "Done", URL + "d.mp4", "mp4", null);
        await(() -> state("d.mp4") == Download.STATE_COMPLETED);
        int pos = open("Media", 6L, done);
        assertEquals("[Delete download]", titles(pos));
        // With podcast downloads turned off in the metadata, the sheet offers no download entries.
        // An item without an enclosure never has any.
        app.metadata.MetadataSetting.IsAllowPodcastDownload = false;
        assertEquals("[]", titles(pos));
        assertEquals("[]", titles(position(plain)));
    }

    /**
     * Inserts an item into feed 3 with the title as its guid and the current time as its date, and
     * returns the new row id.
     */
    private long addItem(String title, String enclosure) {
        ContentValues values = new ContentValues();
        values.put("FeedId", 3);
        values.put("Guid", title);
        values.put("Title", title);
        values.put("PubDate", System.currentTimeMillis());
        values.put("EnclosureLink", enclosure);
        return app.dbManager.getWritableDatabase().insert("FeedItem", null, values);
    }

    /** Opens a module's list (starting the app first if needed); returns the row of the item. */
    private int open(String type, long moduleId, long itemId) {
        // Reuses the activity from an earlier open, so the app starts only once per test.
        MainActivity activity = list != null ? (MainActivity) list.getActivity() : startMain();
        activity.openModule(type, moduleId, null, false, false);
        idle();
        list = (FeedArticleListFragment) activity.getSupportFragmentManager().findFragmentByTag("ContentFrameFragment");
        return position(itemId);
    }

    /**
     * Returns -1 when the item is not in the list; null entries are skipped.
     */
    private int position(long itemId) {
        List<FeedItem> items = list.feedAdapter.getItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) != null && items.get(i).getFeedItemId() == itemId) {
                return i;
            }
        }
        return -1;
    }

    private static DownloadTracker tracker() {
        return ExoDownLoadManger.getSingle().getExoDownloadTracker();
    }

    /**
     * -1 means the tracker holds no download for that URL.
     */
    private static int state(String file) {
        Download download = tracker().getDownload(URL + file);
        return download == null ? -1 : download.state;
    }

    /** Runs the list's once-a-second row refresh and tells whether the row took the state. */
    private boolean refreshed(FeedItem row, int state) {
        // The refresh copies the tracker's state into the visible row objects; the check then
        // reads the row object itself.
        list.refreshVisibleRows();
        return row.DownloadState == state;
    }

    private String stateText(int pos) {
        // The holder is looked up among laid-out rows, so the row at pos must be on screen.
        View row = list.recyclerView.findViewHolderForAdapterPosition(pos).itemView;
        return ((TextView) row.findViewById(R.id.feeditem_download_state)).getText().toString();
    }

    /** Shows the item's sheet and returns its rows. */
    private List<TextView> sheet(int pos) {
        // The item menu is a bottom sheet dialog, and its rows are collected from the latest
        // dialog's bottom sheet container.
        list.showItemMenu(pos);
        idle();
        List<TextView> rows = new ArrayList<>();
        collect(ShadowDialog.getLatestDialog().findViewById(R.id.design_bottom_sheet), rows);
        return rows;
    }

    /** The distinct download entries the item's sheet offers. */
    private String titles(int pos) {
        // The TreeSet sorts the titles and drops duplicates, so the result reads like "[Delete
        // download, Pause]" whatever the row order; rows with other titles are ignored.
        TreeSet<String> titles = new TreeSet<>();
        for (TextView row : sheet(pos)) {
            String title = row.getText().toString();
            if (Arrays.asList("Download", "Pause", "Resume", "Delete download").contains(title)) {
                titles.add(title);
            }
        }
        // The sheet is dismissed so the next sheet call works on a fresh dialog.
        ShadowDialog.getLatestDialog().dismiss();
        return titles.toString();
    }

    /** Chooses the sheet row with the title. */
    private void choose(int pos, String title) {
        TextView chosen = null;
        // If several rows have the title, the last one is chosen.
        for (TextView row : sheet(pos)) {
            if (row.getText().toString().equals(title)) {
                chosen = row;
            }
        }
        // The click runs the row's action, and idle then lets the work it posted run.
        chosen.performClick();
        idle();
    }

    /**
     * Collects depth first; a Button is a TextView, so it counts as a row too.
     */
    private static void collect(View view, List<TextView> rows) {
        if (view instanceof TextView) {
            rows.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), rows);
            }
        }
    }

    private static boolean findText(View root, String text) {
        List<TextView> views = new ArrayList<>();
        collect(root, views);
        for (TextView view : views) {
            if (text.equals(view.getText().toString())) {
                return true;
            }
        }
        return false;
    }

    /** The download manager works on its own thread and reports to the main looper: idle it while waiting. */
    private static void await(BooleanSupplier condition) {
        // Tries up to 400 rounds of idle plus 25 ms, ten seconds of sleep in all.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException ex) {
                throw new RuntimeException(ex);
            }
        }
        // The final check turns a timeout into an assertion failure.
        assertTrue(condition.getAsBoolean());
    }
}
