/*
 * Shows the editor's background choices as a list of image views built from drawable resource ids.
 * A tap looks up the item at the row's current position and passes both its resource id and that
 * position to the listener. The list is shared with the caller and is read on each bind and tap.
 */
package com;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardevo.backgrounderaser.autocutpastephoto.R;

import java.util.ArrayList;

/**
 * The editor's background strip: each item shows its drawable; a tap reports its resource id and
 * position.
 */
public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.ViewHolder> {
    public ArrayList<BackgroundItem> items;
    public BackgroundSelectListener listener;
    public Context context;

    public BackgroundAdapter(ArrayList<BackgroundItem> items, BackgroundSelectListener listener, Context context) {
        this.items = items;
        this.listener = listener;
        this.context = context;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public ViewHolder(View view) {
            super(view);
            // The cast requires the root of the item_background layout to be an ImageView.
            image = (ImageView) view;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_background, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.image.setImageResource(items.get(position).getResourceId());
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is taken at tap time, and the item is looked up again, so the
                // reported id matches the list as it is now.
                int position = holder.getAdapterPosition();
                listener.onBackgroundSelected(items.get(position).getResourceId(), position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
