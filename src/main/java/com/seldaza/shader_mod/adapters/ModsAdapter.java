/*
 * Shows the mod list rows and reports a tapped row's id through OnClickItem. The adapter keeps the
 * caller's list reference rather than a copy. Changes the owner makes to that list appear only
 * after the owner notifies the adapter.
 */
package com.seldaza.shader_mod.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.seldaza.shader_mod.R;
import com.seldaza.shader_mod.data.ModInfo;

import java.util.List;

/**
 * Binds the list it is given; the owner refills that same list and notifies the adapter.
 */
public class ModsAdapter extends RecyclerView.Adapter<ModsAdapter.ViewHolder> {

    /**
     * Receives only the tapped mod's id, not the ModInfo object itself.
     */
    public interface OnClickItem {
        void onClick(String itemId);
    }

    /**
     * The caller's own list. The adapter never changes it, and getItemCount reads its size at the
     * moment of each call.
     */
    private final List<ModInfo> items;
    private final OnClickItem listener;

    public ModsAdapter(List<ModInfo> items, OnClickItem listener) {
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mod, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ModInfo item = items.get(position);
        // getFirstImage supplies a drawable resource id, which is set directly with no loading
        // step.
        holder.image.setImageResource(item.getFirstImage());
        holder.title.setText(item.getTitle());
        holder.rating.setRating(item.getRating());
        holder.firstTag.setText(item.getFirstTagText());
        holder.secondTag.setText(item.getSecondTagText());
        // This replaces the listener from the row's previous binding, so a recycled row reports
        // the id of the item it currently shows.
        holder.itemView.setOnClickListener(view -> listener.onClick(item.getId()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the row's views, looked up once when the row is created.
     */
    static final class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView image;
        private final TextView title;
        private final RatingBar rating;
        private final TextView firstTag;
        private final TextView secondTag;

        ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.modImage);
            title = view.findViewById(R.id.modTitle);
            rating = view.findViewById(R.id.modRating);
            firstTag = view.findViewById(R.id.modFirstTag);
            secondTag = view.findViewById(R.id.modSecondTag);
        }
    }
}
