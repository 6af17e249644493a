package com.appyet.exoplayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.appyet.context.ApplicationContext;
import com.appyet.data.FeedItem;
import com.google.android.exoplayer2.offline.Download;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ScratchExoTest {
    static final byte[] MEDIA = new byte[64 * 1024];
    static CountDownLatch gate = new CountDownLatch(1);

    interface Cond { boolean ok(); }

    static void await(Cond c) throws Exception {
        for (int i = 0; i < 200 && !c.ok(); i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(25); }
        assertTrue(c.ok());
    }

    @Test
    public void run() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8768), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", ex -> {
            ex.sendResponseHeaders(200, MEDIA.length);
            try (OutputStream out = ex.getResponseBody()) {
                int n = MEDIA.length / 4;
                out.write(MEDIA, 0, n);
                out.flush();
                while (gate.getCount() > 0 && n < MEDIA.length - 1) { out.write(MEDIA[n++]); out.flush(); Thread.sleep(20); }
                out.write(MEDIA, n, MEDIA.length - n);
            } catch (Exception e) { }
        });
        server.start();
        try {
            System.out.println(System.currentTimeMillis() % 100000);
            ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
            DownloadTracker t = ExoDownLoadManger.getSingle().getExoDownloadTracker();
            t.download(null, "5", "T", "http://127.0.0.1:8768/slow.mp4", "mp4", null);
            String u = "http://127.0.0.1:8768/slow.mp4";
            await(() -> t.getDownload(u) != null && t.getDownload(u).getPercentDownloaded() > 0);
            System.out.println(System.currentTimeMillis() % 100000 + " A " + t.getDownload(u).state + " " + t.getDownload(u).getPercentDownloaded());
            FeedItem fi = new FeedItem(); fi.setFeedItemId(5);
            app.mediaManager.pauseDownload(fi);
            await(() -> t.getDownload(u).state == Download.STATE_STOPPED);
            System.out.println(System.currentTimeMillis() % 100000 + " B " + t.getDownload(u).state + " " + t.getDownload(u).getPercentDownloaded());
            app.mediaManager.resumeDownload(fi);
            await(() -> t.getDownload(u).state == Download.STATE_DOWNLOADING);
            System.out.println(System.currentTimeMillis() % 100000 + " C " + t.getDownload(u).state + " " + t.getDownload(u).getPercentDownloaded());
            gate.countDown();
            await(() -> t.getDownload(u).state == Download.STATE_COMPLETED);
            System.out.println(System.currentTimeMillis() % 100000 + " D " + t.getDownload(u).state + " " + t.getDownload(u).getPercentDownloaded() + " " + t.getDownloads().size());
            app.mediaManager.deleteDownload(fi);
            await(() -> t.getDownload(u) == null);
        } finally {
            server.stop(0);
        }
    }
}
