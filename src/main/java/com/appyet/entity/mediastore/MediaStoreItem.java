package com.appyet.entity.mediastore;

/** A media file, or a group header (type 0), of the device's media store. */
public class MediaStoreItem {
    public int type;
    public String name;
    /** Length in milliseconds. */
    public long duration;
    public String path;
    public String thumbnailUrl;
}
