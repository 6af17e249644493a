package app.feed.parser;

import com.appyet.context.ApplicationContext;
import com.appyet.data.Feed;
import com.appyet.data.FeedItem;

import org.xmlpull.v1.XmlPullParser;

/** RSS 2.0 (root "rss", items inside the channel). */
public class RssFeedParser extends FeedParser {
    public RssFeedParser(ApplicationContext appContext) {
        this("rss");
    }

    protected RssFeedParser(String rootTag) {
        super(rootTag, "item");
    }

    @Override
    protected void read(XmlPullParser p, String parent, Feed feed, FeedItem item) throws Exception {
        String name = p.getName();
        if (item == null) {
            if (name.equals("title") && parent.equals("channel")) {
                feed.setTitle(text(p));
            } else if (name.equals("url") && parent.equals("image")) {
                feed.setImageLink(text(p));
            } else if (name.equals("itunes:image") && feed.getImageLink() == null) {
                feed.setImageLink(p.getAttributeValue(null, "href"));
            }
            return;
        }
        switch (name) {
            case "guid":
                item.setGuid(text(p));
                break;
            case "title":
                item.setTitle(text(p));
                break;
            case "link":
                item.setLink(text(p));
                break;
            case "description":
                if (item.getDescription() == null) {
                    item.setDescription(text(p));
                }
                break;
            case "content:encoded":
                item.setDescription(text(p));
                break;
            case "pubDate":
                item.setPubDate(rfc822(text(p)));
                break;
            case "dc:date":
                item.setPubDate(iso8601(text(p)));
                break;
            case "author":
            case "dc:creator":
                item.setAuthor(text(p));
                break;
            case "enclosure":
                enclosure(p, item, "url");
                break;
            default:
                break;
        }
    }
}
