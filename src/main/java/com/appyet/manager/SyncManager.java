package com.appyet.manager;

import android.content.Intent;
import android.os.AsyncTask;

import com.appyet.context.ApplicationContext;
import com.appyet.data.Feed;
import com.appyet.data.FeedItem;
import com.appyet.data.Module;

import app.feed.common.ErrorLogger;
import app.feed.parser.AtomFeedParser;
import app.feed.parser.FeedParser;
import app.feed.parser.ParseResult;
import app.feed.parser.RdfFeedParser;
import app.feed.parser.RssFeedParser;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;

/** Fetches the subscribed feeds in the background and stores their new items. */
public class SyncManager {
    private final ApplicationContext appContext;
    private final AtomicInteger activeSyncs = new AtomicInteger();
    private volatile int updatedCount;

    public SyncManager(ApplicationContext appContext) {
        this.appContext = appContext;
    }

    public int getActiveSyncCount() {
        return activeSyncs.get();
    }

    /** How many items the last finished sync stored. */
    public int getUpdatedCount() {
        return updatedCount;
    }

    public void syncAll(boolean forced) {
        sync(null, forced);
    }

    public void syncModule(Long moduleId, boolean forced) {
        sync(moduleId, forced);
    }

    /**
     * Syncs the subscribed feeds of one module (all feeds when moduleId is null) on the task
     * pool, then broadcasts the module update (extras moduleid, forced, SHOW_MESSAGE) and the
     * refresh on the main thread. forced marks a sync the user asked for.
     */
    public void sync(final Long moduleId, final boolean forced) {
        activeSyncs.incrementAndGet();
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                return syncFeeds(moduleId);
            }

            @Override
            protected void onPostExecute(Integer count) {
                updatedCount = count;
                activeSyncs.decrementAndGet();
                Intent update = new Intent(appContext.moduleUpdateAction).setPackage(appContext.getPackageName());
                if (moduleId != null) {
                    update.putExtra("moduleid", moduleId.longValue());
                }
                update.putExtra("forced", forced).putExtra("SHOW_MESSAGE", forced);
                appContext.sendBroadcast(update);
                appContext.sendBroadcast(new Intent(appContext.refreshAction).setPackage(appContext.getPackageName()));
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** One sync at a time, so that an item is never stored twice by two syncs. */
    private synchronized int syncFeeds(Long moduleId) {
        int count = 0;
        try {
            Set<Long> subscribed = new HashSet<>();
            for (Module module : appContext.dbManager.getModules()) {
                subscribed.add(module.getModuleId());
            }
            for (Feed feed : appContext.dbManager.getFeeds()) {
                if (!subscribed.contains(feed.getModuleId()) || moduleId != null && !moduleId.equals(feed.getModuleId())) {
                    continue;
                }
                ParseResult result = parse(feed);
                if (result.getStatus() != ParseResult.Status.Success) {
                    continue;
                }
                for (FeedItem item : feed.getFeedItems()) {
                    prepareFeedItem(feed, item);
                }
                count += processFeedItems(feed.getFeedItems(), true);
                appContext.dbManager.saveFeedSyncState(feed);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
        return count;
    }

    /** Tries the parser of the feed's known type, or RSS, Atom and RDF in turn; a success sets the type. */
    private ParseResult parse(Feed feed) {
        FeedParser[] parsers = {new RssFeedParser(appContext), new AtomFeedParser(appContext), new RdfFeedParser(appContext)};
        Feed.FeedTypeEnum[] types = {Feed.FeedTypeEnum.RSS, Feed.FeedTypeEnum.ATOM, Feed.FeedTypeEnum.RDF};
        ParseResult result = new ParseResult(ParseResult.Status.Failed, feed);
        for (int i = 0; i < parsers.length && result.getStatus() == ParseResult.Status.Failed; i++) {
            if (feed.getFeedType() == null || feed.getFeedType() == types[i]) {
                result = parsers[i].parse(feed);
                if (result.getStatus() == ParseResult.Status.Success) {
                    feed.setFeedType(types[i]);
                }
            }
        }
        return result;
    }

    /**
     * Ties a parsed item to its feed and fills what the lists show: a guid (its link when the
     * document gives none), a thumbnail (the first image of its text when none is given) and a
     * date (now when none is given).
     */
    public void prepareFeedItem(Feed feed, FeedItem item) {
        item.setFeed(feed);
        item.setFeedId(feed.getFeedId());
        if (item.getGuid() == null || item.getGuid().isEmpty()) {
            item.setGuid(item.getLink());
        }
        if (item.getThumbnail() == null && item.getDescription() != null) {
            Matcher m = FeedItem.IMAGE_SOURCE.matcher(item.getDescription());
            if (m.find()) {
                item.setThumbnail(m.group(1));
            }
        }
        if (item.getPubDate() == null) {
            item.setPubDate(new Date());
        }
    }

    /**
     * Orders prepared items as the stored lists are ordered (by date, newest first unless the
     * sort setting says oldest first); with storeNow, stores those not stored yet and returns
     * how many were.
     */
    public int processFeedItems(List<FeedItem> items, boolean storeNow) {
        final int direction = appContext.settings.getSortOrder() == 1 ? 1 : -1;
        Collections.sort(items, new Comparator<FeedItem>() {
            @Override
            public int compare(FeedItem a, FeedItem b) {
                return direction * a.getPubDate().compareTo(b.getPubDate());
            }
        });
        return storeNow ? appContext.dbManager.insertNewFeedItems(items) : 0;
    }
}
