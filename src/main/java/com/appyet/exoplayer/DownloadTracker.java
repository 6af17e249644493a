package com.appyet.exoplayer;

import android.net.Uri;

import androidx.fragment.app.FragmentManager;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadCursor;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.util.Util;

import app.feed.common.ErrorLogger;

import java.util.HashMap;
import java.util.Map;

/** The downloads of the manager by media URI, finished ones included, kept current by its events. */
public class DownloadTracker {
    private final DownloadManager downloadManager;
    private final HashMap<Uri, Download> downloads = new HashMap<>();

    public DownloadTracker(DownloadManager downloadManager) {
        this.downloadManager = downloadManager;
        downloadManager.addListener(new DownloadManager.Listener() {
            @Override
            public void onDownloadChanged(DownloadManager manager, Download download, Exception finalException) {
                downloads.put(download.request.uri, download);
            }

            @Override
            public void onDownloadRemoved(DownloadManager manager, Download download) {
                downloads.remove(download.request.uri);
            }
        });
        try (DownloadCursor cursor = downloadManager.getDownloadIndex().getDownloads()) {
            while (cursor.moveToNext()) {
                downloads.put(cursor.getDownload().request.uri, cursor.getDownload());
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    public Download getDownload(String mediaUrl) {
        return downloads.get(Uri.parse(mediaUrl));
    }

    public Map<Uri, Download> getDownloads() {
        return downloads;
    }

    /**
     * Starts a progressive download of the media under the item's id, with the title as its data.
     * A progressive file needs no track selection, so the fragment manager, extension and
     * renderers are not used.
     */
    public void download(FragmentManager fragmentManager, String id, String title, String mediaUrl, String extension, DefaultRenderersFactory renderersFactory) {
        downloadManager.addDownload(new DownloadRequest.Builder(id, Uri.parse(mediaUrl)).setData(Util.getUtf8Bytes(title)).build());
    }
}
