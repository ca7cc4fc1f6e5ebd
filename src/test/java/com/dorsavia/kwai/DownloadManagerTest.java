/*
 * Runs real downloads under Robolectric against a local HTTP server that serves one fixed body at
 * /clip.mp4. Each test starts MainActivity through StartApp, hands the browser a download through
 * pageDownloads and then polls with waitFor, because the copy runs on its own thread. The folder,
 * file and Downloads helpers come from DownloadsScreenTest, so both tests agree on where saved
 * files live.
 */
package com.dorsavia.kwai;

import static com.dorsavia.kwai.DownloadsScreenTest.folder;
import static com.dorsavia.kwai.DownloadsScreenTest.openDownloads;
import static com.dorsavia.kwai.DownloadsScreenTest.save;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.dorsavia.kwai.activity.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import app.download.core.media.storage.DownloadStore;
import app.download.ui.DownloadsFragment;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    /**
     * Only the bytes matter: the test compares them with the saved file and its length.
     */
    private static final byte[] VIDEO = "not really a video".getBytes();
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * The file that guessFileName gives for /clip.mp4 with no disposition, inside the folder
     * DownloadManager writes to.
     */
    private final File clip = new File(folder(), "clip.mp4");
    private HttpServer server;
    private String base;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/clip.mp4", exchange -> {
            // The declared length equals the body, so the whole body is sent before the exchange
            // closes.
            exchange.sendResponseHeaders(200, VIDEO.length);
            exchange.getResponseBody().write(VIDEO);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * Polls up to 500 times with 10 ms sleeps, about five seconds, calling StartApp.idle each
     * round; the final assert fails the test if the condition never held.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            StartApp.idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Hands the browser a download as WebView does when a page links to a file. */
    private static void pageDownloads(MainActivity activity, String url) {
        // Calls the WebView's listener as a page would, with a null disposition so the name comes
        // from the URL.
        shadowOf(activity.bookmarkFragment.page).getDownloadListener()
                .onDownloadStart(url, "Mozilla/5.0", null, "video/mp4", VIDEO.length);
    }

    private static MainActivity startWithWrite() {
        MainActivity activity = StartApp.start(null);
        // Granted before any download, so download takes the direct path to start.
        shadowOf(activity.getApplication()).grantPermissions(WRITE);
        return activity;
    }

    @Test
    public void pageDownloadIsSavedScannedAndListedWhenDownloadsOpen() throws Exception {
        MainActivity activity = startWithWrite();
        pageDownloads(activity, base + "/clip.mp4");
        // The scan is requested only after a complete copy, so a scanned path means the file is
        // finished.
        waitFor(() -> ShadowMediaScannerConnection.getSavedPaths().contains(clip.getPath()));
        assertArrayEquals(VIDEO, Files.readAllBytes(clip.toPath()));
        StartApp.idle();
        // Downloads is opened only after the download ended, yet the clip must still be the first
        // item in the grid.
        assertEquals(clip, openDownloads(activity).completedFragment.adapter.videos.get(0));
    }

    @Test
    public void downloadWaitsForTheWritePermission() throws Exception {
        MainActivity activity = StartApp.start(null);
        pageDownloads(activity, base + "/clip.mp4");
        // Without a grant, download asks for the write permission instead of starting.
        assertEquals(WRITE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // A denial never reaches start, so no file is created.
        activity.onRequestPermissionsResult(1, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(clip.exists());

        pageDownloads(activity, base + "/clip.mp4");
        // Code 1 is the code DownloadManager uses; the grant starts the download that was parked.
        activity.onRequestPermissionsResult(1, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> clip.length() == VIDEO.length);
    }

    @Test
    public void failedDownloadsSaveNothingAndKeepTheAppRunning() throws Exception {
        MainActivity activity = startWithWrite();
        // The server has no handler for this path and answers 404, so openStream throws.
        pageDownloads(activity, base + "/missing.mp4");
        // Nothing listens on port 1, so the connection is refused.
        pageDownloads(activity, "http://127.0.0.1:1/clip.mp4");
        // Each failure logs once under the DownloadManager tag, so two entries mean both attempts
        // ended.
        waitFor(() -> ShadowLog.getLogsForTag("DownloadManager").size() == 2);
        // mkdirs ran before the failures, so the folder exists, and both partial files were
        // deleted.
        assertEquals(0, folder().list().length);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void finishedDownloadReachesTheOpenDownloadsScreen() throws Exception {
        // An earlier file in the folder, so the grid ends with two items.
        save("old.mp4");
        MainActivity activity = startWithWrite();
        DownloadsFragment downloads = openDownloads(activity);
        pageDownloads(activity, base + "/clip.mp4");
        // The toast is the sign that the Downloads screen heard of the finished file.
        waitFor(() -> "clip.mp4".equals(ShadowToast.getTextOfLatestToast()));
        // The new name is stored first, ahead of older ones.
        assertEquals("clip.mp4", DownloadStore.load(activity).items.get(0));
        // A new layout pass lets the grid pick up the inserted item before it is counted.
        downloads.completedFragment.recyclerView.layout(0, 0, 600, 2000);
        assertEquals(2, downloads.completedFragment.adapter.getItemCount());
        assertEquals(clip, downloads.completedFragment.adapter.videos.get(0));
    }
}
