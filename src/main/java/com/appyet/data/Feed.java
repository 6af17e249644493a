/*
 * Holds one stored feed and, in feedItems, the items a parse produced. SyncManager.parse sets
 * feedType from the parser that succeeds, and syncFeeds then prepares and stores getFeedItems
 * before saving the feed's sync state. The setters store values without checks.
 */
package com.appyet.data;

import java.util.List;

/** A feed (RSS, Atom or RDF document) of a module. One row of the Feed table. */
public class Feed {
    public enum FeedTypeEnum { RSS, ATOM, RDF }

    private Long feedId;
    private Long moduleId;
    private String guid;
    private String link;
    private String title;
    private String imageLink;
    /**
     * Null means the type is unknown, so parse tries RSS, then Atom, then RDF; once it is set,
     * only the matching parser runs. Example: null, RSS fails, Atom succeeds, so this becomes
     * ATOM.
     */
    private FeedTypeEnum feedType;
    private long unreadCount;
    private String contentHash;
    /**
     * syncFeeds reads this right after a successful parse, so a parser that reports success must
     * have filled it.
     */
    private List<FeedItem> feedItems;

    public Feed() {
    }

    public Long getFeedId() { return feedId; }
    public void setFeedId(Long feedId) { this.feedId = feedId; }
    public Long getModuleId() { return moduleId; }
    public void setModuleId(Long moduleId) { this.moduleId = moduleId; }
    public String getGuid() { return guid; }
    public void setGuid(String guid) { this.guid = guid; }
    public String getLink() { return link; }
    public void setLink(String link) { this.link = link; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getImageLink() { return imageLink; }
    public void setImageLink(String imageLink) { this.imageLink = imageLink; }
    public FeedTypeEnum getFeedType() { return feedType; }
    public void setFeedType(FeedTypeEnum feedType) { this.feedType = feedType; }
    public long getUnreadCount() { return unreadCount; }
    public void setUnreadCount(long unreadCount) { this.unreadCount = unreadCount; }
    public String getContentHash() { return contentHash; }
    public void setContentHash(String contentHash) { this.contentHash = contentHash; }
    public List<FeedItem> getFeedItems() { return feedItems; }
    public void setFeedItems(List<FeedItem> feedItems) { this.feedItems = feedItems; }
}
