/*
 * Shows completed downloads as a two-column grid of the files found in the public external-storage
 * folder named after the app, once read permission is granted. A persisted DownloadStore holds a
 * separate list of path strings: onDownloadFinished prepends to it and saves it, the clear button
 * empties and saves it, and onResume saves it again. The grid adapter is built from the folder
 * listing, not from the store, and stays null until permission is granted and the folder holds at
 * least one entry. The parent must set listener before these callbacks run, since
 * onDownloadFinished and the clear action call it without a null check.
 */
package app.download.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.dorsavia.kwai.VDApp;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.download.core.adapter.VideoAdapter;
import app.download.core.base.BaseFragment;
import app.download.core.media.storage.DownloadStore;
import video.downloader.forKwai.R;

public class CompletedDownloadsFragment extends BaseFragment implements DownloadsInProgress.OnDownloadFinishedListener {
    public DownloadStore downloadStore;
    /**
     * Same list object as downloadStore.items, so clearing it empties the store's list before the
     * store is saved.
     */
    public List<String> downloadedFiles;
    public DownloadsListener listener;
    public View rootView;
    public LinearLayout emptyView;
    /**
     * Null until the permission callback finds at least one file; every use below checks for null
     * first.
     */
    public VideoAdapter adapter;
    public RecyclerView recyclerView;

    /**
     * Implemented by the parent so it is told whenever the stored list changes.
     */
    public interface DownloadsListener {
        void refresh();
    }

    @Override
    public void onDownloadFinished(String path, String extension) {
        // A download can finish before onCreateView has loaded the store, so a new store is made
        // on demand.
        if (downloadStore == null) {
            downloadStore = new DownloadStore();
        }
        // Prepends the full file name, e.g. path "clip" and extension "mp4" give "clip.mp4", so
        // the newest entry is at index 0.
        this.downloadStore.items.add(0, path + "." + extension);
        this.downloadStore.save(getActivity());
        this.downloadedFiles = this.downloadStore.items;
        if (this.adapter != null) {
            // Position 0 matches where the new entry was inserted into the list.
            this.adapter.notifyItemInserted(0);
        }
        this.listener.refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The instance survives configuration changes, so rootView and the other fields persist
        // and the rootView check below reuses the same views.
        setRetainInstance(true);
        // An empty VM policy lets file:// Uris be handed to other apps
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        // The store is reloaded from disk on every view creation, even when rootView is reused,
        // replacing the in-memory list.
        downloadStore = DownloadStore.load(getActivity());
        downloadedFiles = downloadStore.items;

        // Views, the permission check and the click listeners are set up only on the first call;
        // later calls just return the kept rootView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.downloads_completed, container, false);
            recyclerView = rootView.findViewById(R.id.downloadsCompletedList);

            Button clearAllFinished = rootView.findViewById(R.id.clearAllFinishedButton);
            Button goToFolder = rootView.findViewById(R.id.goToFolder);
            emptyView = rootView.findViewById(R.id.empty_download);


            // The grid is only filled from onPermissionGranted, so nothing is listed until
            // READ_EXTERNAL_STORAGE is granted.
            Dexter.withContext(getContext())
                    .withPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    .withListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse response) {
                            File root = Environment.getExternalStoragePublicDirectory(getString(R.string.app_name));
                            // If the folder does not exist or cannot be listed, neither the adapter
                            // nor the empty-view visibility is set.
                            File[] files = root.listFiles();
                            if (files != null) {
                                ArrayList<File> myVideos = new ArrayList<>(Arrays.asList(files));
                                if (!myVideos.isEmpty()) {
                                    // INVISIBLE hides the empty view but keeps its space in the
                                    // layout.
                                    emptyView.setVisibility(View.INVISIBLE);
                                    adapter = new VideoAdapter(myVideos, getContext());
                                    recyclerView.setAdapter(adapter);

                                    recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
                                    recyclerView.setHasFixedSize(true);
                                } else {
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse response) {}

                        @Override
                        public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {token.continuePermissionRequest();}
                    }).check();
            
            clearAllFinished.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    new AlertDialog.Builder(getActivity()).setMessage(CompletedDownloadsFragment.this.getResources().getString(R.string.empty_download_list)).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the stored path list is cleared; the files on disk stay where
                            // they are.
                            CompletedDownloadsFragment.this.downloadedFiles.clear();
                            if (CompletedDownloadsFragment.this.downloadStore != null) {
                                // Saves the now-empty list so the cleared state persists across
                                // reloads.
                                CompletedDownloadsFragment.this.downloadStore.save(CompletedDownloadsFragment.this.getMainActivity());
                            }
                            if (CompletedDownloadsFragment.this.adapter != null) {
                                // Empties the grid, which is built from the folder listing rather
                                // than the store.
                                CompletedDownloadsFragment.this.adapter.clearItems();
                            }
                            CompletedDownloadsFragment.this.listener.refresh();
                        }
                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
                }
            });


            goToFolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    File root = Environment.getExternalStoragePublicDirectory(getString(R.string.app_name));
                    Intent openDir = new Intent();
                    openDir.setAction(Intent.ACTION_GET_CONTENT);
                    openDir.setDataAndType(Uri.fromFile(root), "video/*");
                    // setFlags replaces any existing flags and starts the target in its own task.
                    openDir.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(openDir);
                }
            });
        }
        return rootView;


    }

    @Override
    public void onResume() {
        super.onResume();
        // downloadStore is non-null here because onCreateView runs before onResume. Each resume
        // re-saves the store and asks the parent, if set, to refresh.
        downloadStore.save(VDApp.instance.getApplicationContext());
        if (listener != null) {
            listener.refresh();
        }
    }


}
