package app.feed.parser;

import com.appyet.context.ApplicationContext;
import com.appyet.data.Feed;
import com.appyet.data.FeedItem;

import org.xmlpull.v1.XmlPullParser;

/** Atom 1.0 (root "feed", items are entries). */
public class AtomFeedParser extends FeedParser {
    public AtomFeedParser(ApplicationContext appContext) {
        super("feed", "entry");
    }

    @Override
    protected void read(XmlPullParser p, String parent, Feed feed, FeedItem item) throws Exception {
        String name = p.getName();
        if (item == null) {
            if (name.equals("title") && parent.equals("feed")) {
                feed.setTitle(text(p));
            } else if (name.equals("logo") || (name.equals("icon") && feed.getImageLink() == null)) {
                feed.setImageLink(text(p));
            }
            return;
        }
        switch (name) {
            case "id":
                item.setGuid(text(p));
                break;
            case "title":
                item.setTitle(text(p));
                break;
            case "link":
                String rel = p.getAttributeValue(null, "rel");
                if (rel == null || rel.equals("alternate")) {
                    item.setLink(p.getAttributeValue(null, "href"));
                } else if (rel.equals("enclosure")) {
                    enclosure(p, item, "href");
                }
                break;
            case "summary":
                if (item.getDescription() == null) {
                    item.setDescription(text(p));
                }
                break;
            case "content":
                item.setDescription(text(p));
                break;
            case "published":
                item.setPubDate(iso8601(text(p)));
                break;
            case "updated":
                if (item.getPubDate() == null) {
                    item.setPubDate(iso8601(text(p)));
                }
                break;
            case "name":
                if (parent.equals("author")) {
                    item.setAuthor(text(p));
                }
                break;
            default:
                break;
        }
    }
}
