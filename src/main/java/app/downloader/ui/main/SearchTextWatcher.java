/*
 * Watches the search bar's text and shows its cancel button only while the bar is not empty. Only
 * afterTextChanged does anything; the other two callbacks are empty.
 */
package app.downloader.ui.main;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.dorsavia.kwai.activity.MainActivity;

/**
 * Shows the search bar's cancel button while the bar holds text.
 */
public class SearchTextWatcher implements TextWatcher {
    public MainActivity activity;

    public SearchTextWatcher(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // This runs after every change, including setText with an empty string, so clearing the
        // bar hides the button again.
        activity.searchCancelButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
    }
}
