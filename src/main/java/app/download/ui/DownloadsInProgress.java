/*
 * Holds two callback interfaces and no state: one is told a finished download's name and
 * extension, the other that downloads were paused.
 */
package app.download.ui;

/**
 * The callbacks that the Downloads screens get from running downloads.
 */
public class DownloadsInProgress {
    public interface OnDownloadFinishedListener {
        void onDownloadFinished(String path, String extension);
    }

    public interface OnDownloadsPausedListener {
        void onDownloadsPaused();
    }
}
