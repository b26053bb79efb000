/*
 * Displays a replaceable list of completed downloads and passes every tap to a Listener. submit
 * swaps in a whole new list and redraws all rows. onBindViewHolder fills a row from its item and
 * binds the row and its Install and Delete buttons to that same item. itemCount exposes the size
 * to the owner, and getItemCount delegates to it.
 */
package com.seldaza.shader_mod.adapters;

import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.seldaza.shader_mod.R;
import com.seldaza.shader_mod.data.DownloadHistoryItem;
import com.seldaza.shader_mod.utils.FileSizeMetadataRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of completed downloads: thumbnail, mod title, file name and size, with Install and Delete.
 */
public class DownloadHistoryAdapter extends RecyclerView.Adapter<DownloadHistoryAdapter.ViewHolder> {

    /**
     * Callbacks for a tap on the row and on each of its two buttons. Each callback receives the
     * item the row was last bound to.
     */
    public interface Listener {
        void onOpenDetails(@NonNull DownloadHistoryItem item);

        void onInstall(@NonNull DownloadHistoryItem item);

        void onDelete(@NonNull DownloadHistoryItem item);
    }

    private final Listener listener;
    /**
     * The adapter's own list. submit copies the elements in, so later changes to the caller's list
     * do not show until the next submit.
     */
    private final List<DownloadHistoryItem> items = new ArrayList<>();

    public DownloadHistoryAdapter(Listener listener) {
        this.listener = listener;
    }

    public void submit(List<DownloadHistoryItem> newItems) {
        // Clearing before adding replaces the contents rather than appending to them, so an empty
        // list empties the view. notifyDataSetChanged then rebinds every row, because no per-item
        // difference is computed.
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    public int itemCount() {
        return items.size();
    }

    @Override
    public int getItemCount() {
        return itemCount();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_download_history, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DownloadHistoryItem item = items.get(position);
        // An item without a thumbnail file shows the placeholder drawable. Otherwise the bitmap is
        // decoded from the file's path again on every bind.
        if (item.getThumbnailFile() != null) {
            holder.thumbnail.setImageBitmap(BitmapFactory.decodeFile(item.getThumbnailFile().getPath()));
        } else {
            holder.thumbnail.setImageResource(R.drawable.ic_thumbnail_placeholder);
        }
        holder.title.setText(item.getModTitle());
        holder.fileName.setText(item.getFileName());
        // The byte count is turned into display text by the shared size formatter.
        holder.size.setText(FileSizeMetadataRepository.formatFileSize(item.getSize()));
        // All three listeners are set again on every bind, replacing those of the row's previous
        // item, so a recycled row never reports a stale item.
        holder.itemView.setOnClickListener(view -> listener.onOpenDetails(item));
        holder.install.setOnClickListener(view -> listener.onInstall(item));
        holder.delete.setOnClickListener(view -> listener.onDelete(item));
    }

    /**
     * Holds the row's views, found once when the row is inflated, so binding does no view lookups.
     */
    static final class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView thumbnail;
        private final TextView title;
        private final TextView fileName;
        private final TextView size;
        private final View install;
        private final View delete;

        ViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.historyThumbnail);
            title = view.findViewById(R.id.historyTitle);
            fileName = view.findViewById(R.id.historyFileName);
            size = view.findViewById(R.id.historySize);
            install = view.findViewById(R.id.historyInstall);
            delete = view.findViewById(R.id.historyDelete);
        }
    }
}
