package app.feed.parser;

import android.util.Xml;

import com.appyet.data.Feed;
import com.appyet.data.FeedItem;

import org.xmlpull.v1.XmlPullParser;

import app.feed.common.ErrorLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Fetches a feed's document over HTTP and walks it with the platform's pull parser; a subclass
 * reads the elements of its format. Elements are matched by their qualified names as written
 * (e.g. "dc:date"), so the usual prefixes are expected.
 */
public abstract class FeedParser {
    private final String rootTag;
    private final String itemTag;

    protected FeedParser(String rootTag, String itemTag) {
        this.rootTag = rootTag;
        this.itemTag = itemTag;
    }

    /**
     * Success fills the feed (title, image, items, content hash). NoChange when the document is
     * the one last read; Failed on an HTTP error, a document of another format or an unreadable one.
     */
    public ParseResult parse(Feed feed) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(feed.getLink()).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return new ParseResult(ParseResult.Status.Failed, feed);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = conn.getInputStream();
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            in.close();
            byte[] body = out.toByteArray();
            XmlPullParser p = Xml.newPullParser();
            p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            p.setInput(new ByteArrayInputStream(body), null);
            if (p.nextTag() != XmlPullParser.START_TAG || !rootTag.equals(p.getName())) {
                return new ParseResult(ParseResult.Status.Failed, feed);
            }
            String hash = new BigInteger(1, MessageDigest.getInstance("MD5").digest(body)).toString(16);
            if (hash.equals(feed.getContentHash())) {
                return new ParseResult(ParseResult.Status.NoChange, feed);
            }
            List<FeedItem> items = new ArrayList<>();
            children(p, feed, null, items);
            feed.setFeedItems(items);
            feed.setContentHash(hash);
            return new ParseResult(ParseResult.Status.Success, feed);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
            return new ParseResult(ParseResult.Status.Failed, feed);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Reads the children of the current element; an item element starts a new item. */
    private void children(XmlPullParser p, Feed feed, FeedItem item, List<FeedItem> items) throws Exception {
        String parent = p.getName();
        int depth = p.getDepth();
        for (int e = p.next(); e != XmlPullParser.END_DOCUMENT && !(e == XmlPullParser.END_TAG && p.getDepth() == depth); e = p.next()) {
            if (e != XmlPullParser.START_TAG) {
                continue;
            }
            if (item == null && itemTag.equals(p.getName())) {
                FeedItem child = new FeedItem();
                items.add(child);
                children(p, feed, child, items);
                continue;
            }
            if (item != null && "media:thumbnail".equals(p.getName()) && item.getThumbnail() == null) {
                item.setThumbnail(p.getAttributeValue(null, "url"));
            }
            read(p, parent, feed, item);
            if (p.getEventType() == XmlPullParser.START_TAG) {
                children(p, feed, item, items);
            }
        }
    }

    /**
     * Reads the element at the parser (item is null outside items). It may read the element's
     * text with {@link #text}; otherwise its children are walked next.
     */
    protected abstract void read(XmlPullParser p, String parent, Feed feed, FeedItem item) throws Exception;

    /** The text inside the current element (markup inside it dropped); the parser ends on its end tag. */
    protected static String text(XmlPullParser p) throws Exception {
        StringBuilder sb = new StringBuilder();
        int depth = p.getDepth();
        for (int e = p.next(); e != XmlPullParser.END_DOCUMENT && !(e == XmlPullParser.END_TAG && p.getDepth() == depth); e = p.next()) {
            if (e == XmlPullParser.TEXT) {
                sb.append(p.getText());
            }
        }
        return sb.toString().trim();
    }

    protected static void enclosure(XmlPullParser p, FeedItem item, String linkAttribute) {
        item.setEnclosureLink(p.getAttributeValue(null, linkAttribute));
        item.setEnclosureType(p.getAttributeValue(null, "type"));
        try {
            item.setEnclosureLength(Long.valueOf(p.getAttributeValue(null, "length")));
        } catch (NumberFormatException ex) {
            item.setEnclosureLength(null);
        }
    }

    protected static Date rfc822(String s) {
        return date(s, "EEE, d MMM yyyy HH:mm:ss Z", "d MMM yyyy HH:mm:ss Z", "EEE, d MMM yyyy HH:mm Z");
    }

    protected static Date iso8601(String s) {
        s = s.replaceFirst("\\.\\d+", "").replaceFirst("Z$", "+0000").replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
        return date(s, "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mmZ", "yyyy-MM-dd");
    }

    private static Date date(String s, String... patterns) {
        for (String pattern : patterns) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(s);
            } catch (ParseException ignored) {
                // try the next pattern
            }
        }
        return null;
    }
}
