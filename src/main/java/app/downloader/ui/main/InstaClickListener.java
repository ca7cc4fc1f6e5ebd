/*
 * Handles the Instagram button by loading that site in the app's browser.
 */
package app.downloader.ui.main;

import android.view.View;

import com.dorsavia.kwai.activity.MainActivity;

/**
 * Opens Instagram's site in the browser.
 */
public class InstaClickListener implements View.OnClickListener {
    public MainActivity activity;

    public InstaClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // openUrl also makes the page the tab that Back closes.
        activity.bookmarkFragment.openUrl("https://www.instagram.com/");
    }
}
