/*
 * Shows saved video files as grid cells in a RecyclerView, each with a thumbnail made from the
 * file and the file's name. The adapter reads the list it was given directly, so other code
 * changes what the grid shows by editing that same list. A tap on a cell sends a view intent so
 * that an installed player opens the file.
 */
package app.download.core.adapter;

import android.content.Context;
import android.content.Intent;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

import video.downloader.forKwai.R;

/**
 * One grid cell a saved video: its thumbnail and name. A tap plays the file.
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoHolder> {
    /**
     * Held by reference, not copied: clearItems empties the caller's list too, and
     * DownloadManager.finished inserts new files at index 0 of this same list.
     */
    public ArrayList<File> videos;
    public Context context;

    public VideoAdapter(ArrayList<File> videos, Context context) {
        this.videos = videos;
        this.context = context;
    }

    public static class VideoHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView name;

        public VideoHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            name = itemView.findViewById(R.id.name);
        }
    }

    @NonNull
    @Override
    public VideoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VideoHolder(LayoutInflater.from(context).inflate(R.layout.video_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VideoHolder holder, int position) {
        final File video = videos.get(position);
        holder.name.setText(video.getName());
        // The thumbnail is decoded from the file on every bind, on the calling thread; when no
        // frame can be read it is null and the cell shows no image.
        holder.thumbnail.setImageBitmap(ThumbnailUtils.createVideoThumbnail(video.getPath(),
                MediaStore.Images.Thumbnails.MINI_KIND));
        // Holders are recycled, so the listener is set again on each bind; it captures this
        // position's final video, so a tap plays the file now shown in the cell.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent play = new Intent(Intent.ACTION_VIEW);
                // The wildcard type lets any app that plays video take the intent.
                play.setDataAndType(Uri.fromFile(video), "video/*");
                context.startActivity(play);
            }
        });
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    /**
     * The whole grid is redrawn because every row is gone at once.
     */
    public void clearItems() {
        videos.clear();
        notifyDataSetChanged();
    }
}
