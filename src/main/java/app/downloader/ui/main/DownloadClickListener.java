/*
 * Handles the Downloads button: it pauses and hides the browser page, adds a DownloadsFragment
 * under the tag "Downloads" into main_content, and makes it the tab Back closes. The tag lookup is
 * what keeps repeated taps to a single Downloads screen.
 */
package app.downloader.ui.main;

import android.view.View;

import com.dorsavia.kwai.VDApp;
import com.dorsavia.kwai.activity.MainActivity;

import app.download.ui.DownloadsFragment;
import video.downloader.forKwai.R;

/**
 * Opens the Downloads screen over the browser; it becomes the tab that Back closes.
 */
public class DownloadClickListener implements View.OnClickListener {
    public MainActivity activity;

    public DownloadClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // A second tap while Downloads is shown finds the tag and does nothing.
        if (activity.fragmentManager.findFragmentByTag("Downloads") == null) {
            // Pausing before hiding stops the page's work while it is covered.
            activity.bookmarkFragment.pauseContent();
            activity.bookmarkFragment.hideContent();
            DownloadsFragment downloads = new DownloadsFragment();
            // Set before the commit, which runs later, so Back already closes Downloads.
            VDApp.instance.tabCloser = downloads;
            activity.fragmentManager.beginTransaction().add(R.id.main_content, downloads, "Downloads")
                    .commit();
        }
    }
}
