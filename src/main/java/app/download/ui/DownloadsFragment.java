/*
 * Hosts the downloads screen: a toolbar with a delete-all action and a ViewPager holding a single
 * CompletedDownloadsFragment. On first view creation it registers itself on VDApp, creates the
 * child fragment, makes itself the child's listener, and adds the child into the pager's container
 * under the tag "downloadsCompleted", which onDestroy uses to remove it again. The pager adapter
 * returns that one child for its single page. Finished downloads only raise a toast here, while
 * refresh and onDownloadsPaused do nothing.
 */
package app.download.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dorsavia.kwai.VDApp;
import com.dorsavia.kwai.activity.MainActivity;

import java.io.File;

import app.download.core.base.BaseFragment;
import video.downloader.forKwai.R;

public class DownloadsFragment extends BaseFragment implements MainActivity.TabCloser, CompletedDownloadsFragment.DownloadsListener, DownloadsInProgress.OnDownloadsPausedListener, DownloadsInProgress.OnDownloadFinishedListener {
    /**
     * Page selected after view creation; with one page, 0 is the only valid index.
     */
    public static final int DEFAULT_POSITION = 0;
    public CompletedDownloadsFragment completedFragment;
    public ViewPager progressPager;
    public View rootView;

    public class ProgressPagerAdapter extends PagerAdapter {
        public boolean isViewFromObject(View view, Object obj) {
            // A page matches a view when that view is the fragment's own root view.
            return ((Fragment) obj).getView() == view;
        }

        public Object instantiateItem(ViewGroup container, int position) {
            // Returns the child without adding it to the container; the fragment transaction in
            // onCreateView does that.
            return DownloadsFragment.this.completedFragment;
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        public int getCount() {
            // Exactly one page, the completed-downloads list.
            return 1;
        }
    }

    @Override
    public void onDownloadFinished(final String text, String extension) {
        // Shows the received text, the finished file's path, as a short toast.
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void close() {
        // The bookmark fragment is told before this fragment removes itself.
        getMainActivity().bookmarkFragment.onDownloadsClosed();
        getFragmentManager().beginTransaction().remove(this).commit();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setRetainInstance(true);
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.downloads_c, container, false);
            // Publishes this instance on the app object after inflation.
            VDApp.instance.downloadsFragment = this;
            this.progressPager = rootView.findViewById(R.id.progress_pager);
            this.progressPager.setAdapter(new ProgressPagerAdapter());
            ((Toolbar) this.rootView.findViewById(R.id.download_toolbar)).setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getItemId() == R.id.delete_all_action) {
                        // The dialog's only button, "Ok", deletes the folder contents; dismissing
                        // the dialog any other way deletes nothing.
                        new AlertDialog.Builder(DownloadsFragment.this.getContext()).setMessage(DownloadsFragment.this.getResources().getString(R.string.empty_download_list)).setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                File dir = Environment.getExternalStoragePublicDirectory(DownloadsFragment.this.getString(R.string.app_name));
                                String[] children = dir.list();
                                if (children != null) {
                                    for (String child : children) {
                                        // Each direct child is deleted once; File.delete only
                                        // removes a directory if it is empty.
                                        new File(dir, child).delete();
                                    }
                                }
                                // The adapter only exists once the completed list has been filled
                                if (DownloadsFragment.this.completedFragment.adapter != null) {
                                    DownloadsFragment.this.completedFragment.adapter.clearItems();
                                }
                            }
                        }).create().show();
                    }
                    // Returning true marks every menu item as handled, including ones that are not
                    // delete_all_action.
                    return true;
                }
            });
            this.completedFragment = new CompletedDownloadsFragment();
            // The child reports list changes back through refresh on this fragment.
            this.completedFragment.listener = this;
            // Using the pager's id as the container puts the child's view inside the ViewPager,
            // and the tag lets onDestroy find it later.
            getFragmentManager().beginTransaction().add(progressPager.getId(), this.completedFragment, "downloadsCompleted").commit();
        }
        return this.rootView;
    }

    @Override
    public void refresh() {

    }

    @Override
    public void onDownloadsPaused() {

    }

    public void onDestroy() {
        // A lookup by tag finds the child even if completedFragment was never set on this
        // instance.
        Fragment downloadsCompleted = getFragmentManager().findFragmentByTag("downloadsCompleted");
        if (downloadsCompleted != null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.remove(downloadsCompleted);
            transaction.commit();
        }
        // The child's removal is committed before the parent's own teardown runs.
        super.onDestroy();
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // progressPager is assigned in onCreateView, which always runs before onViewCreated, so it
        // is non-null here.
        this.progressPager.setCurrentItem(DEFAULT_POSITION);
    }
}
