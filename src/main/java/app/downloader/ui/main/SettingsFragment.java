/*
 * Shows a settings screen made of one title view built in code, with no layout file. In onCreate
 * it takes over the app-wide tab and remembers the one it replaced; close hands that tab back and
 * removes this fragment, so Back first closes Settings and then whatever was open before it.
 */
package app.downloader.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorsavia.kwai.VDApp;
import com.dorsavia.kwai.activity.MainActivity;

import app.download.core.base.BaseFragment;
import video.downloader.forKwai.R;

/**
 * The settings screen. While it is shown it is the tab, and closing it gives the tab back.
 */
public class SettingsFragment extends BaseFragment implements MainActivity.TabCloser {
    public MainActivity.TabCloser previousTab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the next line overwrites it; otherwise close could not restore the earlier
        // tab.
        previousTab = VDApp.instance.tabCloser;
        VDApp.instance.tabCloser = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView title = new TextView(getContext());
        title.setText(R.string.settings);
        // The size is in scaled pixels, TextView's default unit.
        title.setTextSize(24);
        return title;
    }

    @Override
    public void close() {
        VDApp.instance.tabCloser = previousTab;
        // The removal is committed and runs later on the main thread, not inside close.
        getParentFragmentManager().beginTransaction().remove(this).commit();
    }
}
