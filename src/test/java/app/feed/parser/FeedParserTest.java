/*
 * Runs the RSS, Atom and RDF parsers against feed files served over local HTTP, then checks the
 * parsed Feed and FeedItem fields, the Failed status for wrong formats and missing files, and
 * NoChange on a repeat parse. Each test gets a fresh FeedServer from the @Before method and must
 * release it in @After, because every server binds the same fixed port and a second bind fails
 * while one is still open. Parsers receive a Feed that carries only its link, so every other
 * asserted field comes from the fetched document.
 */
package app.feed.parser;

import static org.junit.Assert.assertEquals;

import com.appyet.AppTestBase;
import com.appyet.data.Feed;
import com.appyet.data.FeedItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class FeedParserTest extends AppTestBase {
    /**
     * Matches the address FeedServer binds, so links built from it reach that server and expected
     * absolute URLs can be written as BASE plus a file name.
     */
    private static final String BASE = "http://127.0.0.1:8766/";
    private FeedServer server;

    @Before
    public void startServer() throws Exception {
        server = new FeedServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Builds the minimal input a parser needs: a Feed whose link points at one served file, e.g.
     * "news.xml" becomes BASE + "news.xml".
     */
    private static Feed feed(String path) {
        Feed feed = new Feed();
        feed.setLink(BASE + path);
        return feed;
    }

    @Test
    public void rssReadsChannelItemsAndEnclosures() {
        ParseResult result = new RssFeedParser(app).parse(feed("news.xml"));
        assertEquals(ParseResult.Status.Success, result.getStatus());
        Feed feed = result.getFeed();
        assertEquals("World News", feed.getTitle());
        assertEquals(BASE + "logo.png", feed.getImageLink());
        assertEquals(2, feed.getFeedItems().size());
        FeedItem item = feed.getFeedItems().get(0);
        assertEquals("news-1", item.getGuid());
        assertEquals("Storm reaches the coast", item.getTitle());
        assertEquals(BASE + "storm", item.getLink());
        assertEquals("<p>Winds of 120 km/h.</p>", item.getDescription());
        assertEquals("Ann Lee", item.getAuthor());
        assertEquals(BASE + "storm.jpg", item.getThumbnail());
        assertEquals(1715070600000L, item.getPubDate().getTime());
        assertEquals(1715014800000L, feed.getFeedItems().get(1).getPubDate().getTime());

        // A second RSS file checks the enclosure fields, with the length read into a Long.
        Feed podcast = new RssFeedParser(app).parse(feed("podcast.xml")).getFeed();
        assertEquals(BASE + "cover.jpg", podcast.getImageLink());
        FeedItem episode = podcast.getFeedItems().get(0);
        assertEquals(BASE + "ep2.mp3", episode.getEnclosureLink());
        assertEquals("audio/mpeg", episode.getEnclosureType());
        assertEquals(Long.valueOf(1234567), episode.getEnclosureLength());
    }

    @Test
    public void atomReadsFeedAndEntries() {
        ParseResult result = new AtomFeedParser(app).parse(feed("tech.atom"));
        assertEquals(ParseResult.Status.Success, result.getStatus());
        assertEquals("Tech", result.getFeed().getTitle());
        assertEquals(BASE + "tech.png", result.getFeed().getImageLink());
        FeedItem entry = result.getFeed().getFeedItems().get(0);
        assertEquals("tag:tech,2024:chips", entry.getGuid());
        assertEquals("Chips get smaller", entry.getTitle());
        assertEquals(BASE + "chips", entry.getLink());
        assertEquals("<p>Smaller chips use less power.</p>", entry.getDescription());
        assertEquals(1715069730000L, entry.getPubDate().getTime());
        assertEquals("Bo Chen", entry.getAuthor());
        assertEquals(BASE + "chips.mp4", entry.getEnclosureLink());
        assertEquals("video/mp4", entry.getEnclosureType());
        assertEquals(Long.valueOf(2048), entry.getEnclosureLength());
        assertEquals(BASE + "phones", result.getFeed().getFeedItems().get(1).getLink());
    }

    @Test
    public void rdfReadsItemsBesideTheChannelWithDcDates() {
        ParseResult result = new RdfFeedParser(app).parse(feed("science.rdf"));
        assertEquals(ParseResult.Status.Success, result.getStatus());
        FeedItem item = result.getFeed().getFeedItems().get(0);
        assertEquals("Cells", item.getTitle());
        assertEquals(1714896000000L, item.getPubDate().getTime());
    }

    @Test
    public void otherFormatOrHttpErrorFails() {
        // Each parser is handed either a document in another format or a path the server answers
        // with 404, and must report Failed rather than an empty success.
        assertEquals(ParseResult.Status.Failed, new RssFeedParser(app).parse(feed("tech.atom")).getStatus());
        assertEquals(ParseResult.Status.Failed, new AtomFeedParser(app).parse(feed("science.rdf")).getStatus());
        assertEquals(ParseResult.Status.Failed, new RssFeedParser(app).parse(feed("missing.xml")).getStatus());
    }

    @Test
    public void unchangedFeedGivesNoChange() {
        // The same Feed and the same parser are used for both calls, and the second parse of
        // unchanged content must report NoChange instead of Success.
        Feed feed = feed("news.xml");
        RssFeedParser parser = new RssFeedParser(app);
        assertEquals(ParseResult.Status.Success, parser.parse(feed).getStatus());
        assertEquals(ParseResult.Status.NoChange, parser.parse(feed).getStatus());
    }
}
