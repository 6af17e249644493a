/*
 * Holds one article's stored fields, the link to its feed that SyncManager.prepareFeedItem sets,
 * and in-memory playback and download state. compare and applyChange work on the same six stored
 * fields (read, star, deleted, title, enclosure position and duration), so after applyChange
 * copies a re-read item, compare reports no change. getMediaUrl gives the address that
 * DownloadTracker keys downloads by.
 */
package com.appyet.data;

import com.appyet.context.ApplicationContext;

import java.util.Date;
import java.util.regex.Pattern;

/** An article of a feed. One row of the FeedItem table. */
public class FeedItem {
    public enum FlagEnum { None, New, Updated }

    /** An image in an item's text; group 1 is its address. */
    public static final Pattern IMAGE_SOURCE = Pattern.compile("<img[^>]+src\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);

    private Long feedItemId;
    /**
     * prepareFeedItem copies this from the feed together with feed, so both refer to the same
     * feed.
     */
    private Long feedId;
    private Feed feed;
    /**
     * prepareFeedItem falls back to the link when this is null or empty, so an item that has
     * neither ends up with a null guid.
     */
    private String guid;
    private String title;
    private String link;
    private String description;
    private String author;
    /**
     * prepareFeedItem sets the current time when the document gives none; processFeedItems sorts
     * by this, so it must not be null by then.
     */
    private Date pubDate;
    /**
     * When this is null, prepareFeedItem takes group 1 of the first IMAGE_SOURCE match in
     * description; for example, <img src='a.jpg'> gives a.jpg.
     */
    private String thumbnail;
    private boolean isRead;
    private boolean isStar;
    private boolean isDeleted;
    private String enclosureLink;
    private String enclosureType;
    private Long enclosureLength;
    private Integer enclosureDuration;
    private Integer enclosureCurrentPosition;
    /**
     * Every new item starts as None; only setFlag changes it here.
     */
    private FlagEnum flag = FlagEnum.None;

    /** State of the enclosure's download (ExoPlayer's Download.STATE_*), -1 when it has none. */
    public int DownloadState = -2;
    /**
     * Held only in memory beside DownloadState; compare and applyChange ignore it.
     */
    public float PercentDownloaded;
    public boolean isPlaying;
    public int playState;

    public Long getFeedItemId() { return feedItemId; }
    /**
     * Takes a primitive, so once the id is set it cannot be made null again through this setter.
     */
    public void setFeedItemId(long feedItemId) { this.feedItemId = feedItemId; }
    public Long getFeedId() { return feedId; }
    public void setFeedId(Long feedId) { this.feedId = feedId; }
    public Feed getFeed() { return feed; }
    public void setFeed(Feed feed) { this.feed = feed; }
    public String getGuid() { return guid; }
    public void setGuid(String guid) { this.guid = guid; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getLink() { return link; }
    public void setLink(String link) { this.link = link; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getAuthor() { return author; }
    public void setAuthor(String author) { this.author = author; }
    public Date getPubDate() { return pubDate; }
    public void setPubDate(Date pubDate) { this.pubDate = pubDate; }
    public String getThumbnail() { return thumbnail; }
    public void setThumbnail(String thumbnail) { this.thumbnail = thumbnail; }
    public boolean getIsRead() { return isRead; }
    public void setIsRead(boolean isRead) { this.isRead = isRead; }
    public boolean getIsStar() { return isStar; }
    public void setIsStar(boolean isStar) { this.isStar = isStar; }
    public boolean getIsDeleted() { return isDeleted; }
    public void setIsDeleted(boolean isDeleted) { this.isDeleted = isDeleted; }
    public String getEnclosureLink() { return enclosureLink; }
    public void setEnclosureLink(String enclosureLink) { this.enclosureLink = enclosureLink; }
    public String getEnclosureType() { return enclosureType; }
    public void setEnclosureType(String enclosureType) { this.enclosureType = enclosureType; }
    public Long getEnclosureLength() { return enclosureLength; }
    public void setEnclosureLength(Long enclosureLength) { this.enclosureLength = enclosureLength; }
    public Integer getEnclosureDuration() { return enclosureDuration; }
    public void setEnclosureDuration(Integer enclosureDuration) { this.enclosureDuration = enclosureDuration; }
    public Integer getEnclosureCurrentPosition() { return enclosureCurrentPosition; }
    public void setEnclosureCurrentPosition(Integer position) { this.enclosureCurrentPosition = position; }
    public FlagEnum getFlag() { return flag; }
    public void setFlag(FlagEnum flag) { this.flag = flag; }

    /** The media address of the enclosure, the key of its download. */
    public String getMediaUrl() {
        // MediaManager and DownloadTracker look downloads up by Uri.parse of this value, while the
        // download's own id is the item id as text.
        return enclosureLink;
    }

    /** True when the stored state that a row shows is the same in both items. */
    public boolean compare(FeedItem other, ApplicationContext appContext) {
        // Returns false for a null other. Because equal treats two nulls as matching, two items
        // that both lack an enclosure position and duration still compare equal.
        return other != null && isRead == other.isRead && isStar == other.isStar && isDeleted == other.isDeleted
                && equal(title, other.title) && equal(enclosureCurrentPosition, other.enclosureCurrentPosition)
                && equal(enclosureDuration, other.enclosureDuration);
    }

    /** Copies the stored state of a re-read item into this one. */
    public void applyChange(FeedItem other) {
        // Copies exactly the fields that compare checks; a null other throws NullPointerException
        // before any field changes.
        isRead = other.isRead;
        isStar = other.isStar;
        isDeleted = other.isDeleted;
        title = other.title;
        enclosureCurrentPosition = other.enclosureCurrentPosition;
        enclosureDuration = other.enclosureDuration;
    }

    /**
     * Null-safe equality: equal(null, null) is true, equal(null, 5) and equal(5, null) are false,
     * and otherwise the result is a.equals(b).
     */
    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
