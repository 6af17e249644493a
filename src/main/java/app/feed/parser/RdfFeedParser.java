package app.feed.parser;

import com.appyet.context.ApplicationContext;

/**
 * RSS 1.0 (root "rdf:RDF"): the channel, image and items are siblings, with the RSS element
 * names; dates come in dc:date (ISO 8601).
 */
public class RdfFeedParser extends RssFeedParser {
    public RdfFeedParser(ApplicationContext appContext) {
        super("rdf:RDF");
    }
}
