/*
 * Builds the app-wide objects once at process start and exposes them as public fields that screens
 * and managers read directly. onCreate parses the bundled metadata.json, falling back to an empty
 * Metadata on any error, and opens one SharedPreferences file that Preferences and Settings share.
 * It then creates the managers in dependency order: settings before the database, and database
 * seeding before the managers that follow. The image pipeline is initialised last. Small holder
 * objects keep scroll, screen and tracking state that several screens share. The class also adds a
 * new-task flag to activity starts and derives image lists and cache paths.
 */
package com.appyet.context;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.appyet.data.DbManager;
import com.appyet.data.Feed;
import com.appyet.data.Module;
import com.appyet.manager.FeedCache;
import com.appyet.manager.MediaManager;
import com.appyet.manager.ModuleHelper;
import com.appyet.manager.SyncManager;
import com.appyet.manager.ThemeManager;
import com.appyet.metadata.Metadata;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.google.gson.Gson;

import app.data.forum.ForumManager;
import app.data.forum.ForumSession;
import app.feed.common.ErrorLogger;
import app.feed.core.AppTypes;
import app.feed.core.LabelProvider;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/** The application: creates and holds what every screen reaches. */
public class ApplicationContext extends Application {
    /** Whether the toolbar is hidden by scrolling. */
    public static class ScrollObserver {
        /**
         * This flag changes only through the two methods below, so readers always see the last
         * call.
         */
        public boolean toolbarHidden;

        public void onToolbarHidden() { toolbarHidden = true; }
        public void onToolbarShown() { toolbarHidden = false; }
    }

    /** The kind of screen in front. */
    public static class ScreenState {
        public AppTypes.ScreenType currentView;

        public void setCurrentView(AppTypes.ScreenType view) { currentView = view; }
    }

    /** Stand-in for an analytics service: it only records the views tracked. */
    public static class Analytics {
        /**
         * The list grows by one entry for each trackView call, duplicates included, and nothing
         * here trims it.
         */
        public final List<String> views = new ArrayList<>();

        public void trackView(String view) { views.add(view); }
    }

    public Metadata metadata;
    public ThemeManager themeManager;
    public Preferences preferences;
    public Settings settings;
    public ModuleHelper moduleHelper;
    public DbManager dbManager;
    public FeedCache feedCache;
    public SyncManager syncManager;
    public MediaManager mediaManager;
    public ForumManager forumManager;
    public ForumSession forumSession = new ForumSession();
    public ScrollObserver scrollObserver = new ScrollObserver();
    public ScreenState screenState = new ScreenState();
    public Analytics analytics = new Analytics();
    /**
     * A single pool held by the application, so lists on different screens can reuse the same view
     * holders.
     */
    public RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
    /**
     * Action names are prefixed with the package name, so they are unique to this app; for
     * example, package "a.b" gives "a.b.REFRESH".
     */
    public String refreshAction;
    public String moduleUpdateAction;
    public boolean isActive;
    public boolean isStartupComplete;
    public boolean slotsDisabled;
    public Long playingFeedItemId;
    public int currentPlayState;

    @Override
    public void onCreate() {
        super.onCreate();
        refreshAction = getPackageName() + ".REFRESH";
        moduleUpdateAction = getPackageName() + ".MODULE_UPDATE";
        // try-with-resources closes the reader even when parsing throws.
        try (Reader reader = new InputStreamReader(getAssets().open("metadata.json"), "UTF-8")) {
            metadata = new Gson().fromJson(reader, Metadata.class);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
            metadata = new Metadata();
        }
        // Preferences and Settings share this one file, so their key names must not collide.
        SharedPreferences prefs = getSharedPreferences("app", Context.MODE_PRIVATE);
        preferences = new Preferences(prefs);
        settings = new Settings(prefs);
        themeManager = new ThemeManager(metadata.MetadataSetting);
        moduleHelper = new ModuleHelper(metadata);
        // The database receives settings because its item queries read hide-read and sort order
        // each time they run.
        dbManager = new DbManager(this, settings);
        // Seeding runs before the feed cache and the other managers are created, so on a first
        // start they work against a store that already holds the shipped modules and feeds.
        dbManager.seed(metadata);
        feedCache = new FeedCache(metadata, dbManager);
        syncManager = new SyncManager(this);
        mediaManager = new MediaManager(this);
        com.appyet.exoplayer.ExoDownLoadManger.init(this);
        forumManager = new ForumManager(this);
        // This is a static directory for the file helpers; it lives under the cache dir, which the
        // system may clear.
        app.base.util.FileUtils.dir = new File(getCacheDir(), "files");
        ImagePipelineConfig.Builder builder = ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).setDownsampleEnabled(true);
        builder.experiment().setNativeCodeDisabled(true);
        Fresco.initialize(this, builder.build(), null, false);
    }

    /** The fragments start activities on this context, which needs a new task for them. */
    @Override
    public void startActivity(Intent intent) {
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK, and
        // the fragments rely on this override to add it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        super.startActivity(intent);
    }

    /** The image URIs of a module's tile: its feed's image, then its icon when that is an address. */
    public List<String> getModuleLabels(Module module, Feed feed, LabelProvider.Target target) {
        // Order matters: the feed image comes first and the icon second, and the result is an
        // empty list when neither qualifies.
        List<String> labels = new ArrayList<>();
        if (feed != null && !TextUtils.isEmpty(feed.getImageLink())) {
            labels.add(feed.getImageLink());
        }
        if (module.getIcon() != null && module.getIcon().contains("://")) {
            labels.add(module.getIcon());
        }
        return labels;
    }

    public void clearMemoryCache() {
        Fresco.getImagePipeline().clearMemoryCaches();
    }

    public int getActiveSyncCount() {
        return syncManager.getActiveSyncCount();
    }

    public boolean isRtl() {
        // The current configuration is read on every call, so the result follows a locale change.
        return getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /** The address of a media file's thumbnail in the app's cache. */
    public String getThumbnailUrl(String name) {
        // Only the address is formed; for example, name "42" gives a file URI ending in
        // cache/thumbnails/42.jpg, whether or not that file exists.
        return Uri.fromFile(new File(getCacheDir(), "thumbnails/" + name + ".jpg")).toString();
    }
}
