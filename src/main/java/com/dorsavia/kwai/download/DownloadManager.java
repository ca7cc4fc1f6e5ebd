/*
 * Saves a file that a web page offers for download. download checks the write permission and
 * otherwise asks for it, parking the request on the activity; start copies the URL's bytes into a
 * folder named after the app on a background thread; after a successful copy the file is sent to
 * the media scanner and finished is posted to the main thread. finished updates the Downloads
 * screens only when they are attached and skips them otherwise.
 */
package com.dorsavia.kwai.download;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.dorsavia.kwai.VDApp;
import com.dorsavia.kwai.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import app.download.media.ScanListener;
import app.download.ui.CompletedDownloadsFragment;
import app.download.ui.DownloadsFragment;
import video.downloader.forKwai.R;

/**
 * Saves what the browser hands over as a download into the public app_name folder, has it
 * scanned, and tells the Downloads screen when it is shown.
 */
public class DownloadManager {
    /**
     * The context for permissions, strings and media scanning, and the holder of the pending
     * permission callback.
     */
    public MainActivity activity;

    public DownloadManager(MainActivity activity) {
        this.activity = activity;
    }

    /** Asks for the storage permission first when it is not granted yet. */
    public void download(final String url, final String contentDisposition, final String mimeType) {
        // Checked on every call, so after one grant later downloads start at once.
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            start(url, contentDisposition, mimeType);
            return;
        }
        // Only one download waits for the answer: a second request before it replaces this
        // callback, and the first download is not started.
        activity.permissionCallback = new ActivityCompat.OnRequestPermissionsResultCallback() {
            @Override
            public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                                   @NonNull int[] grantResults) {
                // An empty result array, as for a cancelled request, counts as a denial; nothing
                // starts and nothing is retried.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    start(url, contentDisposition, mimeType);
                }
            }
        };
        // The request code 1 is never checked by the callback above.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, 1);
    }

    public void start(final String url, String contentDisposition, String mimeType) {
        File folder = Environment.getExternalStoragePublicDirectory(activity.getString(R.string.app_name));
        // guessFileName takes the name from the disposition or the URL; for a URL ending in
        // /clip.mp4 with a null disposition the file is clip.mp4. An existing file with that name
        // is overwritten.
        final File file = new File(folder, URLUtil.guessFileName(url, contentDisposition, mimeType));
        // Network reads on the main thread throw NetworkOnMainThreadException, so the copy runs on
        // its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // mkdirs' result is not checked; a folder that cannot be made shows up as an
                // IOException from the FileOutputStream below.
                file.getParentFile().mkdirs();
                try (InputStream in = new URL(url).openStream();
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    // read returns -1 at the end of the stream and may fill only part of the
                    // buffer, so only read bytes are written.
                    for (int read; (read = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, read);
                    }
                } catch (IOException e) {
                    Log.e("DownloadManager", "Download of " + url + " failed", e);
                    // A failed copy can leave part of a file; deleting it keeps failed downloads
                    // out of the folder and the grid.
                    file.delete();
                    return;
                }
                // Scanning makes the new file visible to other media apps.
                MediaScannerConnection.scanFile(activity, new String[]{file.getPath()}, null,
                        new ScanListener(DownloadManager.this));
                // finished touches fragments and the adapter, so it runs on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        finished(file);
                    }
                });
            }
        }).start();
    }

    /** Puts the file first in the grid, then tells both Downloads screens, if they are shown. */
    public void finished(File file) {
        DownloadsFragment downloads = VDApp.instance.downloadsFragment;
        // When Downloads was never built or is not attached, nothing is updated here.
        if (downloads == null || !downloads.isAdded()) {
            return;
        }
        String name = file.getName();
        // For clip.mp4 dot is 4, so the extension is mp4 and the name before it is clip.
        int dot = name.lastIndexOf('.');
        String extension = name.substring(dot + 1);
        CompletedDownloadsFragment completed = downloads.completedFragment;
        // The adapter is null until the grid has been built; index 0 keeps the newest file first.
        if (completed.adapter != null) {
            completed.adapter.videos.add(0, file);
        }
        // The two screens get different first arguments: the completed list gets clip, the
        // Downloads screen clip.mp4.
        completed.onDownloadFinished(name.substring(0, dot), extension);
        downloads.onDownloadFinished(name, extension);
    }
}
