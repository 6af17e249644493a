package app.feed.model;

import java.util.List;

/** A FeedGroup module's JSON data: the ids of the feeds it gathers. */
public class FeedGroupData {
    public List<Long> feedIds;
}
