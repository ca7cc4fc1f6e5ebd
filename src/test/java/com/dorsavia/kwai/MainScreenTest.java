/*
 * Tests MainActivity's main screen under Robolectric: wiring at start, links from other apps, the
 * interstitial retry timing, the search bar and its cancel button, Settings, the home button, Back
 * and the Instagram and guide buttons. loaded reads the URL the browser last loaded, and type
 * submits the search bar either with the keyboard's go action or with the search button, so both
 * submit paths are covered.
 */
package com.dorsavia.kwai;

import static com.dorsavia.kwai.StartApp.click;
import static com.dorsavia.kwai.StartApp.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.dorsavia.kwai.activity.HomeActivity;
import com.dorsavia.kwai.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import app.downloader.ui.main.SettingsFragment;
import video.downloader.forKwai.R;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private static String loaded(MainActivity activity) {
        return shadowOf(activity.bookmarkFragment.page).getLastLoadedUrl();
    }

    private static void type(MainActivity activity, String text, boolean go) {
        activity.searchBar.setText(text);
        if (go) {
            // The keyboard path: the go action submits like the search button.
            activity.searchBar.onEditorAction(EditorInfo.IME_ACTION_GO);
        } else {
            click(activity, R.id.btn_search);
        }
    }

    @Test
    public void startWiresTheMainScreenAndAsksForAnInterstitial() {
        MainActivity activity = StartApp.start(null);
        assertSame(activity.getApplication(), VDApp.instance);
        assertTrue(activity.bookmarkFragment.isAdded());
        for (int id : new int[]{R.id.download, R.id.insta, R.id.start_guide, R.id.btn_search,
                R.id.btn_search_cancel, R.id.btn_home, R.id.btn_settings}) {
            assertTrue(activity.findViewById(id).hasOnClickListeners());
        }
        assertNotNull(activity.interstitialAd);
        // Started with no link, no page is open and Back has no tab to close.
        assertNull(VDApp.instance.tabCloser);
    }

    @Test
    public void sharedLinkStartsTheAppAndOpensIt() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/video"));
        MainActivity activity = StartApp.start("https://example.com/video");
        // A view intent for a web link resolves to MainActivity.
        assertEquals(MainActivity.class.getName(),
                activity.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        assertEquals("https://example.com/video", loaded(activity));
        assertSame(activity.bookmarkFragment, VDApp.instance.tabCloser);
        activity.bookmarkFragment.openUrl("https://example.com/b");
        // A later onStart keeps the page opened last instead of loading the launch link again.
        activity.onStart();
        assertEquals("https://example.com/b", loaded(activity));
    }

    @Test
    public void failedInterstitialIsAskedForAgainAfterTheDoublingDelay() {
        MainActivity activity = StartApp.start(null);
        // One request has been made at start.
        assertEquals(1, activity.retryCount);
        Object first = activity.interstitialAd;
        // With the first request failed, nothing new is asked for after 119 seconds, but at 120
        // seconds a new ad object is made.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(119));
        assertSame(first, activity.interstitialAd);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotSame(first, activity.interstitialAd);
        assertEquals(2, activity.retryCount);
        // The delay doubles: the next retry comes 240 seconds later, so four more minutes give
        // retryCount 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertEquals(3, activity.retryCount);
    }

    @Test
    public void searchBarOpensUrlsAndSearches() {
        MainActivity activity = StartApp.start(null);
        type(activity, "example.com/a", false);
        // Text without a scheme but with a dot is loaded with http in front.
        assertEquals("http://example.com/a", loaded(activity));
        assertSame(activity.bookmarkFragment, VDApp.instance.tabCloser);
        type(activity, "cute cats", false);
        // Text with a space becomes a Google search for the words, with the space encoded as %20.
        assertEquals("https://google.com/search?q=cute%20cats", loaded(activity));
        type(activity, "https://example.com/b", true);
        assertEquals("https://example.com/b", loaded(activity));
        type(activity, "dogs", true);
        // The go action gives the same results as the search button.
        assertEquals("https://google.com/search?q=dogs", loaded(activity));
    }

    @Test
    public void typingShowsTheCancelButtonThatClearsTheBar() {
        MainActivity activity = StartApp.start(null);
        assertEquals(View.GONE, activity.searchCancelButton.getVisibility());
        activity.searchBar.setText("cats");
        assertEquals(View.VISIBLE, activity.searchCancelButton.getVisibility());
        click(activity, R.id.btn_search_cancel);
        // The cancel button empties the bar, which hides the button again through the text
        // watcher.
        assertEquals("", activity.searchBar.getText().toString());
        assertEquals(View.GONE, activity.searchCancelButton.getVisibility());
    }

    @Test
    public void settingsOpenOnceAndBackRestoresTheBrowserAndTab() {
        MainActivity activity = StartApp.start("https://example.com/");
        click(activity, R.id.btn_settings);
        // The second tap must not add a second Settings fragment.
        click(activity, R.id.btn_settings);
        assertEquals(1, activity.fragmentManager.getFragments().stream()
                .filter(f -> f instanceof SettingsFragment).count());
        View settings = activity.fragmentManager.findFragmentByTag("Settings").getView();
        assertSame(activity.findViewById(R.id.main_content), settings.getParent());
        // Opening Settings pauses and hides the page and hides the bottom navigation.
        assertTrue(shadowOf(activity.bookmarkFragment.page).wasOnPauseCalled());
        assertEquals(View.GONE, activity.bookmarkFragment.page.getVisibility());
        assertEquals(View.GONE, activity.bottomNav.getVisibility());

        activity.onBackPressed();
        idle();
        assertNull(activity.fragmentManager.findFragmentByTag("Settings"));
        assertEquals(View.VISIBLE, activity.bookmarkFragment.page.getVisibility());
        assertEquals(View.VISIBLE, activity.bottomNav.getVisibility());
        // Back restores the browser, the bottom navigation and the page as the tab, and the page
        // keeps its URL.
        assertSame(activity.bookmarkFragment, VDApp.instance.tabCloser);
        assertEquals("https://example.com/", loaded(activity));
    }

    @Test
    public void homeButtonOpensHomeScreen() {
        MainActivity activity = StartApp.start(null);
        click(activity, R.id.btn_home);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        ViewGroup home = Robolectric.buildActivity(HomeActivity.class, next).setup().get()
                .findViewById(android.R.id.content);
        // HomeActivity's content shows the app name as its first child.
        assertEquals(activity.getString(R.string.app_name), ((TextView) home.getChildAt(0)).getText());
    }

    @Test
    public void backClosesTheOpenPageThenAsksBeforeLeaving() {
        // With no tab open, Back goes straight to the leave dialog.
        Robolectric.buildActivity(MainActivity.class).create().get().onBackPressed();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        MainActivity activity = StartApp.start("https://example.com/");
        activity.onBackPressed();
        // With a page open, the first Back blanks the page and leaves no tab.
        assertEquals("about:blank", loaded(activity));
        assertNull(VDApp.instance.tabCloser);

        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to Close the Tab?", shadowOf(dialog).getMessage());
        // The negative button keeps the activity running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // The positive button finishes the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void instagramIconOpensItsSite() {
        MainActivity activity = StartApp.start(null);
        click(activity, R.id.insta);
        // The Instagram button loads the Instagram site in the app's browser.
        assertEquals("https://www.instagram.com/", loaded(activity));
    }

    @Test
    public void guideButtonShowsHowTo() {
        MainActivity activity = StartApp.start(null);
        click(activity, R.id.start_guide);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The guide dialog shows the guide string as its message.
        assertEquals(activity.getString(R.string.guide), shadowOf(dialog).getMessage());
    }
}
