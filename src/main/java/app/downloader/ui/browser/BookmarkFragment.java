/*
 * Wraps the WebView of the activity's layout rather than a view of its own, so it must be built
 * after the activity's content view is set. pageOpen and the app-wide tabCloser are kept in step:
 * openUrl sets both, close clears both, and onDownloadsClosed makes the page the tab again only
 * when a page is still open. Downloads started by a page go to a new DownloadManager each time.
 */
package app.downloader.ui.browser;

import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.dorsavia.kwai.VDApp;
import com.dorsavia.kwai.activity.MainActivity;
import com.dorsavia.kwai.browser.TouchableWebView;
import com.dorsavia.kwai.download.DownloadManager;

import video.downloader.forKwai.R;

/**
 * Drives the browser of activity_main without a view of its own. An open page is the tab that
 * Back closes.
 */
public class BookmarkFragment extends Fragment implements MainActivity.TabCloser {
    public TouchableWebView page;
    public boolean pageOpen;

    /**
     * findViewById on the activity returns null if the layout is not set yet, and the next line
     * would then fail.
     */
    public BookmarkFragment(final MainActivity activity) {
        page = activity.findViewById(R.id.page);
        page.getSettings().setJavaScriptEnabled(true);
        // Links load in this browser instead of leaving the app.
        page.setWebViewClient(new WebViewClient());
        // The disposition and MIME type are passed on so the saved file can be named from them,
        // not only from the URL.
        page.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                new DownloadManager(activity).download(url, contentDisposition, mimetype);
            }
        });
    }

    public void openUrl(String url) {
        page.loadUrl(url);
        pageOpen = true;
        // Registering here makes Back close this page first.
        VDApp.instance.tabCloser = this;
    }

    public void showContent() {
        page.setVisibility(View.VISIBLE);
        // Resumes the WebView that pauseContent paused when another screen covered it.
        page.onResume();
    }

    public void hideContent() {
        page.setVisibility(View.GONE);
    }

    public void pauseContent() {
        page.onPause();
    }

    public void onDownloadsClosed() {
        // Called when Downloads closes: an open page becomes the tab again, otherwise no tab is
        // left for Back.
        VDApp.instance.tabCloser = pageOpen ? this : null;
    }

    @Override
    public void close() {
        // Loading a blank page rather than hiding the view leaves the browser ready for the next
        // openUrl.
        page.loadUrl("about:blank");
        pageOpen = false;
        VDApp.instance.tabCloser = null;
    }
}
