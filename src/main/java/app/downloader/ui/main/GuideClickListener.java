/*
 * Shows a dialog with the guide string and one OK button.
 */
package app.downloader.ui.main;

import android.app.AlertDialog;
import android.view.View;

import com.dorsavia.kwai.activity.MainActivity;

import video.downloader.forKwai.R;

/**
 * Shows how to save a video.
 */
public class GuideClickListener implements View.OnClickListener {
    public MainActivity activity;

    public GuideClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // A null listener makes OK only dismiss the dialog.
        new AlertDialog.Builder(activity).setMessage(R.string.guide).setPositiveButton("OK", null)
                .create().show();
    }
}
