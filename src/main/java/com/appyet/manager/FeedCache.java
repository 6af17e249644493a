/*
 * Keeps public feed tables for shared use and turns a FeedQuery module into items by running its
 * shipped SQL through DbManager.
 */
package com.appyet.manager;

import com.appyet.data.DbManager;
import com.appyet.data.Feed;
import com.appyet.data.FeedItem;
import com.appyet.data.Module;
import com.appyet.metadata.Metadata;
import com.appyet.metadata.MetadataModule;
import com.appyet.metadata.MetadataModuleFeed;
import com.appyet.metadata.MetadataModuleFeedSql;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/** Feeds loaded by the lists, shared app-wide, and the items of FeedQuery modules. */
public class FeedCache {
    public List<Feed> feeds;
    /**
     * Both tables are Hashtable, so each single call is synchronized, but they reject null keys
     * and values.
     */
    public Hashtable<Long, Feed> feedsById = new Hashtable<>();
    public Hashtable<Long, MetadataModuleFeed> metadataFeedsById = new Hashtable<>();
    private final Metadata metadata;
    private final DbManager dbManager;

    public FeedCache(Metadata metadata, DbManager dbManager) {
        this.metadata = metadata;
        this.dbManager = dbManager;
    }

    /** The items that the module's shipped SQL selects, a page at a time. */
    public List<FeedItem> getFeedQueryItems(Module module, long limit, long offset) {
        // Matches the module by guid, then uses the first MetadataModuleFeedSql whose ModuleId
        // equals that module's Id; any later match is ignored.
        for (MetadataModule m : metadata.MetadataModules) {
            if (m.Guid.equals(module.getGuid())) {
                for (MetadataModuleFeedSql sql : metadata.MetadataModuleFeedSqls) {
                    if (sql.ModuleId == m.Id) {
                        return dbManager.getFeedQueryItems(sql.Query, limit, offset);
                    }
                }
            }
        }
        // When no module or SQL matches, the caller gets an empty, modifiable list rather than
        // null.
        return new ArrayList<>();
    }
}
