/*
 * Builds the download stack once, in init: a database provider shared by a SimpleCache in
 * filesDir/downloads and by the DownloadManager, then a DownloadTracker on that manager. getSingle
 * returns null until init has run, and each call to init replaces the instance.
 */
package com.appyet.exoplayer;

import android.content.Context;

import com.google.android.exoplayer2.database.StandaloneDatabaseProvider;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.scheduler.Requirements;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;

/** The app's one ExoPlayer download manager, made at start; media files are kept in its cache. */
public class ExoDownLoadManger {
    private static ExoDownLoadManger single;
    private final DownloadManager downloadManager;
    private final DownloadTracker downloadTracker;

    private ExoDownLoadManger(Context context) {
        StandaloneDatabaseProvider databaseProvider = new StandaloneDatabaseProvider(context);
        // NoOpCacheEvictor never evicts, so downloaded files stay until their download is removed.
        SimpleCache cache = new SimpleCache(new File(context.getFilesDir(), "downloads"), new NoOpCacheEvictor(), databaseProvider);
        // Runnable::run as the executor runs each download task on the thread that hands it over,
        // not on a separate pool.
        downloadManager = new DownloadManager(context, databaseProvider, cache, new DefaultHttpDataSource.Factory(), Runnable::run);
        // Downloads wait for no network type, charging or idle state; a new manager starts paused.
        downloadManager.setRequirements(new Requirements(0));
        downloadManager.resumeDownloads();
        // Made last, so its listener is added after resumeDownloads; it then reads the index for
        // downloads already stored.
        downloadTracker = new DownloadTracker(downloadManager);
    }

    public static void init(Context context) {
        single = new ExoDownLoadManger(context);
    }

    public static ExoDownLoadManger getSingle() {
        return single;
    }

    public DownloadManager getDownloadManager() {
        return downloadManager;
    }

    public DownloadTracker getExoDownloadTracker() {
        return downloadTracker;
    }
}
