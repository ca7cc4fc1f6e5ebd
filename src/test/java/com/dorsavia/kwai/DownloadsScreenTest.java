/*
 * Tests the Downloads screen through MainActivity under Robolectric, using real files in the
 * public folder named after the app. The static helpers folder, save and openDownloads are shared
 * with DownloadManagerTest: save creates empty files, and openDownloads grants the read
 * permission, taps the download button and lays out the grid so it has child views. The tests
 * cover opening and closing, the grid and playback, the empty view, a denied permission, clearing
 * the list, opening the folder and deleting all files.
 */
package com.dorsavia.kwai;

import static com.dorsavia.kwai.StartApp.click;
import static com.dorsavia.kwai.StartApp.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorsavia.kwai.activity.MainActivity;
import com.karumi.dexter.DexterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;

import app.download.core.media.storage.DownloadStore;
import app.download.ui.DownloadsFragment;
import video.downloader.forKwai.R;

@RunWith(RobolectricTestRunner.class)
public class DownloadsScreenTest {

    /**
     * The same folder DownloadManager.start saves to.
     */
    static File folder() {
        return Environment.getExternalStoragePublicDirectory(
                RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }

    static void save(String... names) throws Exception {
        folder().mkdirs();
        for (String name : names) {
            // createNewFile returns false for a file that exists already, so each name must be
            // new.
            assertTrue(new File(folder(), name).createNewFile());
        }
    }

    /** Opens Downloads from the main screen with the read permission granted. */
    static DownloadsFragment openDownloads(MainActivity activity) {
        // Granted before the tap, so no permission prompt stands in the way.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(activity, R.id.download);
        DownloadsFragment downloads = (DownloadsFragment) activity.fragmentManager.findFragmentByTag("Downloads");
        // Without measure and layout the RecyclerView creates no child views; 600 by 2000 pixels
        // fits a few rows.
        downloads.completedFragment.recyclerView.measure(0, 0);
        downloads.completedFragment.recyclerView.layout(0, 0, 600, 2000);
        return downloads;
    }

    @Test
    public void downloadIconOpensDownloadsAndBackClosesIt() {
        MainActivity activity = StartApp.start("https://example.com/");
        DownloadsFragment downloads = openDownloads(activity);
        // The Downloads view is placed in main_content, over the hidden browser.
        assertSame(activity.findViewById(R.id.main_content), downloads.getView().getParent());
        assertSame(downloads, VDApp.instance.tabCloser);
        assertEquals(View.GONE, activity.bookmarkFragment.page.getVisibility());
        // The completed list is shown inside the progress pager.
        assertSame(downloads.progressPager, downloads.completedFragment.getView().getParent());

        activity.onBackPressed();
        idle();
        assertNull(activity.fragmentManager.findFragmentByTag("Downloads"));
        assertEquals(View.VISIBLE, activity.bookmarkFragment.page.getVisibility());
        // Closing Downloads selects the home item of the bottom navigation again.
        assertEquals(R.id.navigation_home, activity.bottomNav.getSelectedItemId());
        // The page that was open is the tab again.
        assertSame(activity.bookmarkFragment, VDApp.instance.tabCloser);
    }

    @Test
    public void savedVideosShowInATwoColumnGridThatPlaysThem() throws Exception {
        save("a.mp4", "b.mp4");
        MainActivity activity = StartApp.start(null);
        RecyclerView grid = openDownloads(activity).completedFragment.recyclerView;
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // With files present the empty view is invisible, not gone.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.empty_download).getVisibility());

        // The click reaches the listener VideoAdapter set on the first cell.
        grid.getChildAt(0).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertTrue(play.getData().getPath().endsWith(".mp4"));
    }

    @Test
    public void emptyFolderShowsTheEmptyView() {
        folder().mkdirs();
        MainActivity activity = StartApp.start(null);
        openDownloads(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_download).getVisibility());
    }

    @Test
    public void deniedReadPermissionLeavesTheScreenAsItIs() throws Exception {
        save("a.mp4");
        MainActivity activity = StartApp.start(null);
        click(activity, R.id.download);
        // The permission is asked through Dexter's own activity; the test builds it from the
        // started intent and answers with -1, PERMISSION_DENIED.
        Intent ask = shadowOf(activity.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(DexterActivity.class, ask).setup().get().onRequestPermissionsResult(
                42, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{-1});
        idle();
        // The file in the folder is not listed, so the empty view stays visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_download).getVisibility());
    }

    @Test
    public void clearListEmptiesTheStoreOnlyOnYes() throws Exception {
        save("a.mp4", "b.mp4");
        DownloadStore store = new DownloadStore();
        // Newest first: b.mp4 was saved after a.mp4.
        store.items.addAll(Arrays.asList("b.mp4", "a.mp4"));
        store.save(RuntimeEnvironment.getApplication());
        MainActivity activity = StartApp.start(null);
        DownloadsFragment downloads = openDownloads(activity);

        activity.findViewById(R.id.clearAllFinishedButton).performClick();
        // The negative button leaves the stored list as it was.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(Arrays.asList("b.mp4", "a.mp4"), DownloadStore.load(activity).items);

        activity.findViewById(R.id.clearAllFinishedButton).performClick();
        // The positive button empties the stored list and the grid.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(DownloadStore.load(activity).items.isEmpty());
        assertEquals(0, downloads.completedFragment.adapter.getItemCount());
    }

    @Test
    public void goToFolderOpensThePublicFolder() {
        MainActivity activity = StartApp.start(null);
        openDownloads(activity);
        activity.findViewById(R.id.goToFolder).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, open.getAction());
        // The folder is sent as a file URI, with a video type so pickers show videos.
        assertEquals(Uri.fromFile(folder()), open.getData());
        assertEquals("video/*", open.getType());
    }

    @Test
    public void deleteAllRemovesTheFilesAndEmptiesTheGrid() throws Exception {
        save("a.mp4", "b.mp4");
        MainActivity activity = StartApp.start(null);
        DownloadsFragment downloads = openDownloads(activity);
        Toolbar toolbar = activity.findViewById(R.id.download_toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.delete_all_action, 0);
        // Pressing the dialog's negative button here must leave the folder and the grid empty.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(0, folder().list().length);
        assertEquals(0, downloads.completedFragment.adapter.getItemCount());
    }
}
