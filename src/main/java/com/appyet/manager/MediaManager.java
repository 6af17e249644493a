package com.appyet.manager;

import android.app.Activity;
import android.view.View;

import com.appyet.context.ApplicationContext;
import com.appyet.data.FeedItem;
import com.appyet.exoplayer.ExoDownLoadManger;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.tally.erp.training.with.gst.R;

/** Downloads of enclosures (keyed by the item's id) and the media controls of the main screen. */
public class MediaManager {
    /** Any stop reason other than Download.STOP_REASON_NONE keeps a download stopped. */
    public static final int STOP_REASON_PAUSED = 1;
    private final ApplicationContext appContext;
    private Activity activity;

    public MediaManager(ApplicationContext appContext) {
        this.appContext = appContext;
    }

    /** The activity whose bottom bar holds the media controls. */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /** Shows the controls while an item plays; with nothing playing there is nothing to control. */
    public void showControls() {
        if (appContext.playingFeedItemId != null) {
            setControlsVisibility(View.VISIBLE);
        }
    }

    public void hideControls() {
        setControlsVisibility(View.GONE);
    }

    private void setControlsVisibility(int visibility) {
        View controls = activity == null ? null : activity.findViewById(R.id.media_controls);
        if (controls != null) {
            controls.setVisibility(visibility);
        }
    }

    public void pauseDownload(FeedItem feedItem) {
        downloadManager().setStopReason(feedItem.getFeedItemId().toString(), STOP_REASON_PAUSED);
    }

    /** Resumes a paused download; a failed one starts again when its request is added again. */
    public void resumeDownload(FeedItem feedItem) {
        Download download = ExoDownLoadManger.getSingle().getExoDownloadTracker().getDownload(feedItem.getMediaUrl());
        if (download != null && download.state == Download.STATE_FAILED) {
            downloadManager().addDownload(download.request);
        } else {
            downloadManager().setStopReason(feedItem.getFeedItemId().toString(), Download.STOP_REASON_NONE);
        }
    }

    public void deleteDownload(FeedItem feedItem) {
        downloadManager().removeDownload(feedItem.getFeedItemId().toString());
    }

    private DownloadManager downloadManager() {
        return ExoDownLoadManger.getSingle().getDownloadManager();
    }
}
