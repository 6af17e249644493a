/*
 * Owns the app's SQLite store, app.db, which holds three tables: modules, feeds that point to a
 * module, and feed items with read, star and deleted flags. On first start the store is seeded
 * with modules and feeds from the shipped metadata. Item lists are built by readItems, which adds
 * the deleted filter, the user's hide-read setting, the sort order and paging, and then by query,
 * which maps rows to FeedItem objects and attaches each one's Feed in memory. Writers flip single
 * columns or mark batches. The sync path inserts only items that the feed does not yet hold.
 * Settings are read on every item query, so a changed setting shows on the next load.
 */
package com.appyet.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.appyet.context.Settings;
import com.appyet.metadata.Metadata;
import com.appyet.metadata.MetadataModule;
import com.appyet.metadata.MetadataModuleFeed;
import com.google.gson.Gson;

import app.feed.model.FeedGroupData;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The app's SQLite store of modules, feeds and feed items. */
public class DbManager extends SQLiteOpenHelper {
    /**
     * query reads these columns by position (0 FeedItemId through 16 EnclosureCurrentPosition), so
     * reordering this list means changing the indexes there too; readItems and reloadFeedItems
     * both use it.
     */
    private static final String ITEM_COLUMNS = "FeedItemId, FeedId, Guid, Title, Link, Description, Author, PubDate, Thumbnail, IsRead, IsStar, IsDeleted, EnclosureLink, EnclosureType, EnclosureLength, EnclosureDuration, EnclosureCurrentPosition";
    private final Settings settings;

    public DbManager(Context context, Settings settings) {
        // Opens app.db at version 1; onCreate runs only when the database file is first created.
        super(context, "app.db", null, 1);
        this.settings = settings;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Flags are stored as 0 or 1 integers; IsSubscribed defaults to 1, so seeded modules start
        // subscribed.
        db.execSQL("CREATE TABLE Module (ModuleId INTEGER PRIMARY KEY AUTOINCREMENT, Guid TEXT, Type TEXT, Name TEXT, GroupName TEXT, Icon TEXT, JsonData TEXT, Layout TEXT, IsCreatedByUser INTEGER NOT NULL DEFAULT 0, IsStickyOnTop INTEGER NOT NULL DEFAULT 0, IsHomeLauncherVisible INTEGER NOT NULL DEFAULT 0, IsSubscribed INTEGER NOT NULL DEFAULT 1)");
        db.execSQL("CREATE TABLE Feed (FeedId INTEGER PRIMARY KEY AUTOINCREMENT, ModuleId INTEGER, Guid TEXT, Link TEXT, Title TEXT, ImageLink TEXT, FeedType TEXT, ContentHash TEXT)");
        // PubDate holds epoch milliseconds, as written by insertNewFeedItems, and is NULL for
        // undated items.
        db.execSQL("CREATE TABLE FeedItem (FeedItemId INTEGER PRIMARY KEY AUTOINCREMENT, FeedId INTEGER, Guid TEXT, Title TEXT, Link TEXT, Description TEXT, Author TEXT, PubDate INTEGER, Thumbnail TEXT, IsRead INTEGER NOT NULL DEFAULT 0, IsStar INTEGER NOT NULL DEFAULT 0, IsDeleted INTEGER NOT NULL DEFAULT 0, EnclosureLink TEXT, EnclosureType TEXT, EnclosureLength INTEGER, EnclosureDuration INTEGER, EnclosureCurrentPosition INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** On first start, fills the store with the shipped modules and feeds under their metadata ids. */
    public void seed(Metadata metadata) {
        SQLiteDatabase db = getWritableDatabase();
        // Any module row means seeding has already run, so later starts keep the user's changes.
        if (count(db, "SELECT COUNT(*) FROM Module", null) > 0) {
            return;
        }
        // One transaction makes the seed all-or-nothing: if anything throws, endTransaction runs
        // without success and rolls back, and the next start tries again.
        db.beginTransaction();
        try {
            for (MetadataModule m : metadata.MetadataModules) {
                ContentValues v = new ContentValues();
                // An explicit ModuleId keeps database ids equal to the metadata ids that
                // MetadataModuleFeed.ModuleId refers to.
                v.put("ModuleId", m.Id);
                v.put("Guid", m.Guid);
                v.put("Type", m.Type);
                v.put("Name", m.Name);
                v.put("GroupName", m.GroupName);
                v.put("Icon", m.Icon);
                v.put("JsonData", m.JsonData);
                v.put("Layout", m.Layout);
                v.put("IsStickyOnTop", m.IsStickyOnTop);
                v.put("IsHomeLauncherVisible", m.IsHomeLauncherVisible);
                db.insert("Module", null, v);
            }
            // Feed ids are assigned 1, 2, 3 and so on in metadata order instead of being left to
            // AUTOINCREMENT, so on a fresh store the first shipped feed is always 1.
            long feedId = 1;
            for (MetadataModuleFeed f : metadata.MetadataModuleFeeds) {
                ContentValues v = new ContentValues();
                v.put("FeedId", feedId++);
                v.put("ModuleId", f.ModuleId);
                v.put("Guid", f.Guid);
                v.put("Link", f.Link);
                v.put("Title", f.Title);
                db.insert("Feed", null, v);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // ---- modules ----

    /** The subscribed modules, in their shipped order. */
    public List<Module> getModules() {
        // Unsubscribed modules stay in the table and are left out only by this filter.
        return readModules("SELECT * FROM Module WHERE IsSubscribed = 1 ORDER BY ModuleId", null);
    }

    public Module getModule(Long moduleId) {
        List<Module> modules = readModules("SELECT * FROM Module WHERE ModuleId = ?", new String[]{String.valueOf(moduleId)});
        // Returns null when no row has the id; a null moduleId becomes the text "null", which
        // matches no integer id.
        return modules.isEmpty() ? null : modules.get(0);
    }

    public void setModuleStickyOnTop(Long moduleId, boolean sticky) {
        updateModule(moduleId, "IsStickyOnTop", sticky ? 1 : 0);
    }

    public void updateModuleSubscription(Long moduleId, boolean subscribed) {
        updateModule(moduleId, "IsSubscribed", subscribed ? 1 : 0);
    }

    public void updateModuleLayout(Long moduleId, String layout) {
        ContentValues v = new ContentValues();
        v.put("Layout", layout);
        // Same single-column update as updateModule, but for a text value, which the int helper
        // cannot take.
        getWritableDatabase().update("Module", v, "ModuleId = ?", new String[]{String.valueOf(moduleId)});
    }

    /** Removes the feeds and items of modules no longer subscribed. */
    public void cleanUp() {
        SQLiteDatabase db = getWritableDatabase();
        // Items are removed before feeds because this delete finds its rows through the Feed
        // table; in the reverse order the items would no longer be reachable.
        db.execSQL("DELETE FROM FeedItem WHERE FeedId IN (SELECT FeedId FROM Feed WHERE ModuleId IN (SELECT ModuleId FROM Module WHERE IsSubscribed = 0))");
        db.execSQL("DELETE FROM Feed WHERE ModuleId IN (SELECT ModuleId FROM Module WHERE IsSubscribed = 0)");
    }

    // ---- feeds ----

    /** All feeds, each with its count of unread, not deleted items. */
    public List<Feed> getFeeds() {
        List<Feed> feeds = new ArrayList<>();
        // The unread count is a correlated subquery for each feed and is read back as column 8.
        Cursor c = getReadableDatabase().rawQuery("SELECT f.FeedId, f.ModuleId, f.Guid, f.Link, f.Title, f.ImageLink, f.FeedType, f.ContentHash, "
                + "(SELECT COUNT(*) FROM FeedItem i WHERE i.FeedId = f.FeedId AND i.IsRead = 0 AND i.IsDeleted = 0) FROM Feed f ORDER BY f.FeedId", null);
        try {
            while (c.moveToNext()) {
                Feed f = new Feed();
                f.setFeedId(c.getLong(0));
                f.setModuleId(c.isNull(1) ? null : c.getLong(1));
                f.setGuid(c.getString(2));
                f.setLink(c.getString(3));
                f.setTitle(c.getString(4));
                f.setImageLink(c.getString(5));
                // valueOf throws if a stored name is not a FeedTypeEnum constant;
                // saveFeedSyncState stores name(), which reads back unchanged.
                f.setFeedType(c.isNull(6) ? null : Feed.FeedTypeEnum.valueOf(c.getString(6)));
                f.setContentHash(c.getString(7));
                f.setUnreadCount(c.getLong(8));
                feeds.add(f);
            }
        } finally {
            c.close();
        }
        return feeds;
    }

    // ---- counts and marks ----

    /** Counts the unread, not deleted items that a FeedQuery's SQL selects. */
    public Long countFeedQueryItems(String sql) {
        // The FeedQuery SQL is wrapped as a derived table, so it must return a column named
        // FeedItemId.
        return count(getReadableDatabase(), "SELECT COUNT(*) FROM FeedItem WHERE IsRead = 0 AND IsDeleted = 0 AND FeedItemId IN (SELECT FeedItemId FROM (" + sql + "))", null);
    }

    public long countFeedGroupUnread(List<Long> feedIds) {
        // A null or empty list returns 0 without touching the database.
        if (feedIds == null || feedIds.isEmpty()) {
            return 0;
        }
        // Example: ids [3, 7] give "FeedId IN (?,?)" bound to "3" and "7".
        return count(getReadableDatabase(), "SELECT COUNT(*) FROM FeedItem WHERE IsRead = 0 AND IsDeleted = 0 AND FeedId IN (" + placeholders(feedIds.size()) + ")", strings(feedIds));
    }

    public void markAllRead() {
        getWritableDatabase().execSQL("UPDATE FeedItem SET IsRead = 1 WHERE IsRead = 0");
    }

    /** Marks read the items of the module's feeds, or of the feeds that a FeedGroup gathers. */
    public void markModuleRead(Long moduleId) {
        // This first update covers the feeds whose ModuleId is this module.
        getWritableDatabase().execSQL("UPDATE FeedItem SET IsRead = 1 WHERE IsRead = 0 AND FeedId IN (SELECT FeedId FROM Feed WHERE ModuleId = ?)", new Object[]{moduleId});
        Module module = getModule(moduleId);
        // For a FeedGroup module the JsonData lists the gathered feed ids, and a second update
        // marks their items; the Long ids are bound as Object arguments.
        if (module != null && "FeedGroup".equals(module.getType())) {
            FeedGroupData group = new Gson().fromJson(module.getJsonData(), FeedGroupData.class);
            if (group != null && group.feedIds != null && !group.feedIds.isEmpty()) {
                getWritableDatabase().execSQL("UPDATE FeedItem SET IsRead = 1 WHERE FeedId IN (" + placeholders(group.feedIds.size()) + ")", group.feedIds.toArray());
            }
        }
    }

    /** Marks read every item that a FeedQuery's SQL selects. */
    public void markReadByQuery(String sql) {
        getWritableDatabase().execSQL("UPDATE FeedItem SET IsRead = 1 WHERE FeedItemId IN (SELECT FeedItemId FROM (" + sql + "))");
    }

    public void markItemsRead(List<FeedItem> items) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (FeedItem item : items) {
                // Null items, items without an id and items with a negative id are skipped, and
                // their in-memory flag stays as it was.
                if (item != null && item.getFeedItemId() != null && item.getFeedItemId() >= 0) {
                    db.execSQL("UPDATE FeedItem SET IsRead = 1 WHERE FeedItemId = ?", new Object[]{item.getFeedItemId()});
                    item.setIsRead(true);
                }
            }
            // The whole batch commits together; if one update throws, none of the rows change.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // ---- item state ----

    public void updateStar(Long feedItemId, boolean star) {
        updateItem(feedItemId, "IsStar", star ? 1 : 0);
    }

    public void updateRead(FeedItem item, boolean read) {
        updateItem(item.getFeedItemId(), "IsRead", read ? 1 : 0);
    }

    public void updateEnclosurePosition(Long feedItemId, Integer position) {
        // A null position stores SQL NULL, which clears the saved place.
        updateItem(feedItemId, "EnclosureCurrentPosition", position);
    }

    public void setItemDeleted(FeedItem item, boolean deleted) {
        updateItem(item.getFeedItemId(), "IsDeleted", deleted ? 1 : 0);
    }

    /** Sets the deleted flag of the items and returns how many rows changed. */
    public int setItemsDeleted(List<FeedItem> items, boolean deleted) {
        SQLiteDatabase db = getWritableDatabase();
        int changed = 0;
        db.beginTransaction();
        try {
            for (FeedItem item : items) {
                ContentValues v = new ContentValues();
                v.put("IsDeleted", deleted ? 1 : 0);
                // update returns the number of rows it matched, so an id with no row adds 0; the
                // in-memory flag is set either way.
                changed += db.update("FeedItem", v, "FeedItemId = ?", new String[]{String.valueOf(item.getFeedItemId())});
                item.setIsDeleted(deleted);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return changed;
    }

    // ---- item lists ----

    public List<FeedItem> getFeedItemsByModule(Long moduleId, long limit, long offset) {
        // Paging is appended by readItems; for example, limit 20 with offset 40 reads the third
        // page of 20.
        return readItems("FeedId IN (SELECT FeedId FROM Feed WHERE ModuleId = ?)", new String[]{String.valueOf(moduleId)}, limit, offset);
    }

    public List<FeedItem> getFeedItemsByFeedGroup(FeedGroupData group, long limit, long offset) {
        // Each feed id in the group gets its own placeholder and is bound as a string.
        return readItems("FeedId IN (" + placeholders(group.feedIds.size()) + ")", strings(group.feedIds), limit, offset);
    }

    public List<FeedItem> getAllFeedItems(long limit, long offset) {
        return readItems(null, null, limit, offset);
    }

    public List<FeedItem> searchFeedItems(String term, long limit, long offset) {
        // The term is wrapped in % for substring matching; SQLite's LIKE ignores case for ASCII
        // letters, so "gst" also matches "GST".
        String like = "%" + term + "%";
        return readItems("(Title LIKE ? OR Description LIKE ?)", new String[]{like, like}, limit, offset);
    }

    /** Items that the given filter selects among the given ids. */
    public List<FeedItem> getFeedItemsWhere(String where, List<Long> ids, long limit, long offset) {
        // A null or empty id list gives an empty result without a query; the where text is
        // inserted as given and ANDed with the id list.
        if (ids == null || ids.isEmpty()) {
            return new ArrayList<>();
        }
        return readItems(where + " AND FeedItemId IN (" + placeholders(ids.size()) + ")", strings(ids), limit, offset);
    }

    /** The items that a FeedQuery's SQL selects, a page at a time. */
    public List<FeedItem> getFeedQueryItems(String sql, long limit, long offset) {
        // This method adds no read filter of its own; readItems adds IsDeleted = 0 and, when
        // hide-read is on, IsRead = 0.
        return readItems("FeedItemId IN (SELECT FeedItemId FROM (" + sql + "))", null, limit, offset);
    }

    /** The stored state of the given items (nulls and negative ids skipped). */
    public List<FeedItem> reloadFeedItems(List<FeedItem> items) {
        // Ids are collected as strings because rawQuery binds string arguments.
        List<String> ids = new ArrayList<>();
        for (FeedItem item : items) {
            if (item != null && item.getFeedItemId() != null && item.getFeedItemId() >= 0) {
                ids.add(String.valueOf(item.getFeedItemId()));
            }
        }
        if (ids.isEmpty()) {
            return new ArrayList<>();
        }
        // query is called directly instead of readItems, so deleted and read items come back too,
        // and no ORDER BY, LIMIT or OFFSET is added.
        return query("SELECT " + ITEM_COLUMNS + " FROM FeedItem WHERE FeedItemId IN (" + placeholders(ids.size()) + ")", ids.toArray(new String[0]));
    }

    // ---- helpers ----

    private List<FeedItem> readItems(String where, String[] args, long limit, long offset) {
        // IsDeleted = 0 always opens the WHERE clause, so every further filter is joined with AND.
        StringBuilder sql = new StringBuilder("SELECT ").append(ITEM_COLUMNS).append(" FROM FeedItem WHERE IsDeleted = 0");
        if (where != null) {
            sql.append(" AND ").append(where);
        }
        // Settings are read on each call; with hide-read on, every page holds only unread items.
        if (settings.isHideRead()) {
            sql.append(" AND IsRead = 0");
        }
        // Sort order 1 means oldest first; any other value, including the default 0, means newest
        // first. FeedItemId breaks ties between equal dates, so paging with offsets stays stable.
        sql.append(settings.getSortOrder() == 1 ? " ORDER BY PubDate ASC, FeedItemId ASC" : " ORDER BY PubDate DESC, FeedItemId DESC");
        // Limit and offset are bound last, after the caller's arguments, which matches the
        // position of their placeholders in the SQL.
        sql.append(" LIMIT ? OFFSET ?");
        List<String> all = new ArrayList<>();
        if (args != null) {
            for (String a : args) {
                all.add(a);
            }
        }
        all.add(String.valueOf(limit));
        all.add(String.valueOf(offset));
        return query(sql.toString(), all.toArray(new String[0]));
    }

    private List<FeedItem> query(String sql, String[] args) {
        Map<Long, Feed> feeds = new HashMap<>();
        // All feeds, with their unread counts, are loaded once per call and kept in a map, so each
        // row's Feed is a lookup rather than another query; an item whose feed row is gone gets a
        // null feed.
        for (Feed feed : getFeeds()) {
            feeds.put(feed.getFeedId(), feed);
        }
        List<FeedItem> items = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                FeedItem i = new FeedItem();
                i.setFeedItemId(c.getLong(0));
                i.setFeedId(c.getLong(1));
                i.setFeed(feeds.get(c.getLong(1)));
                i.setGuid(c.getString(2));
                i.setTitle(c.getString(3));
                i.setLink(c.getString(4));
                i.setDescription(c.getString(5));
                i.setAuthor(c.getString(6));
                // Epoch milliseconds become a Date; NULL stays null.
                i.setPubDate(c.isNull(7) ? null : new Date(c.getLong(7)));
                i.setThumbnail(c.getString(8));
                i.setIsRead(c.getInt(9) != 0);
                i.setIsStar(c.getInt(10) != 0);
                i.setIsDeleted(c.getInt(11) != 0);
                i.setEnclosureLink(c.getString(12));
                i.setEnclosureType(c.getString(13));
                i.setEnclosureLength(c.isNull(14) ? null : c.getLong(14));
                i.setEnclosureDuration(c.isNull(15) ? null : c.getInt(15));
                i.setEnclosureCurrentPosition(c.isNull(16) ? null : c.getInt(16));
                items.add(i);
            }
        } finally {
            c.close();
        }
        return items;
    }

    private List<Module> readModules(String sql, String[] args) {
        List<Module> modules = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                Module m = new Module();
                // Columns are read by name because callers select with SELECT *;
                // getColumnIndexOrThrow fails at once if a column is missing.
                m.setModuleId(c.getLong(c.getColumnIndexOrThrow("ModuleId")));
                m.setGuid(c.getString(c.getColumnIndexOrThrow("Guid")));
                m.setType(c.getString(c.getColumnIndexOrThrow("Type")));
                m.setName(c.getString(c.getColumnIndexOrThrow("Name")));
                m.setGroupName(c.getString(c.getColumnIndexOrThrow("GroupName")));
                m.setIcon(c.getString(c.getColumnIndexOrThrow("Icon")));
                m.setJsonData(c.getString(c.getColumnIndexOrThrow("JsonData")));
                m.setLayout(c.getString(c.getColumnIndexOrThrow("Layout")));
                m.setIsCreatedByUser(c.getInt(c.getColumnIndexOrThrow("IsCreatedByUser")) != 0);
                m.setIsStickyOnTop(c.getInt(c.getColumnIndexOrThrow("IsStickyOnTop")) != 0);
                m.setIsHomeLauncherVisible(c.getInt(c.getColumnIndexOrThrow("IsHomeLauncherVisible")) != 0);
                modules.add(m);
            }
        } finally {
            c.close();
        }
        return modules;
    }

    private void updateModule(Long moduleId, String column, int value) {
        ContentValues v = new ContentValues();
        v.put(column, value);
        getWritableDatabase().update("Module", v, "ModuleId = ?", new String[]{String.valueOf(moduleId)});
    }

    private void updateItem(Long feedItemId, String column, Integer value) {
        ContentValues v = new ContentValues();
        v.put(column, value);
        // A null value stores SQL NULL in the column.
        getWritableDatabase().update("FeedItem", v, "FeedItemId = ?", new String[]{String.valueOf(feedItemId)});
    }

    private static long count(SQLiteDatabase db, String sql, String[] args) {
        Cursor c = db.rawQuery(sql, args);
        try {
            // An empty cursor gives 0.
            return c.moveToFirst() ? c.getLong(0) : 0;
        } finally {
            c.close();
        }
    }

    /**
     * Example: n = 3 gives "?,?,?", and n = 0 gives an empty string.
     */
    private static String placeholders(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.toString();
    }

    private static String[] strings(List<Long> values) {
        String[] s = new String[values.size()];
        for (int i = 0; i < s.length; i++) {
            // Each Long becomes its decimal string for binding.
            s[i] = String.valueOf(values.get(i));
        }
        return s;
    }

    // ---- sync (written for SyncManager) ----

    /** Stores the items that the feed does not hold yet (by guid or link) and returns how many were stored. */
    public int insertNewFeedItems(List<FeedItem> items) {
        SQLiteDatabase db = getWritableDatabase();
        int stored = 0;
        db.beginTransaction();
        try {
            for (FeedItem item : items) {
                // An item that the same feed already holds, matched by guid or by link, is
                // skipped, so re-syncing a feed stores only its new entries.
                if (findFeedItemId(db, item.getFeedId(), item.getGuid(), item.getLink()) != null) {
                    continue;
                }
                ContentValues v = new ContentValues();
                v.put("FeedId", item.getFeedId());
                v.put("Guid", item.getGuid());
                v.put("Title", item.getTitle());
                v.put("Link", item.getLink());
                v.put("Description", item.getDescription());
                v.put("Author", item.getAuthor());
                // Dates are stored as epoch milliseconds, the form that query turns back into a
                // Date.
                v.put("PubDate", item.getPubDate() == null ? null : item.getPubDate().getTime());
                v.put("Thumbnail", item.getThumbnail());
                v.put("EnclosureLink", item.getEnclosureLink());
                v.put("EnclosureType", item.getEnclosureType());
                v.put("EnclosureLength", item.getEnclosureLength());
                // The id that insert returns is written back onto the item, so the caller's object
                // carries its row id.
                item.setFeedItemId(db.insert("FeedItem", null, v));
                stored++;
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return stored;
    }

    /** The id of the feed's stored item with this guid or this link, or null. */
    private static Long findFeedItemId(SQLiteDatabase db, Long feedId, String guid, String link) {
        Cursor c = db.rawQuery("SELECT FeedItemId FROM FeedItem WHERE FeedId = ? AND (Guid = ? OR Link = ?)",
                new String[]{String.valueOf(feedId), guid == null ? "" : guid, link == null ? "" : link});
        try {
            return c.moveToFirst() ? c.getLong(0) : null;
        } finally {
            c.close();
        }
    }

    /** Saves what a sync read of the feed: its title, image and type, and its content hash. */
    public void saveFeedSyncState(Feed feed) {
        ContentValues v = new ContentValues();
        v.put("Title", feed.getTitle());
        v.put("ImageLink", feed.getImageLink());
        v.put("FeedType", feed.getFeedType() == null ? null : feed.getFeedType().name());
        v.put("ContentHash", feed.getContentHash());
        // Only these four columns change; the feed's link, guid and module stay as they were
        // seeded.
        getWritableDatabase().update("Feed", v, "FeedId = ?", new String[]{String.valueOf(feed.getFeedId())});
    }
}
