/*
 * Shows the "more apps" list as rows of icon and name, loading each icon over the network with a
 * Volley ImageRequest. The adapter reads from the shared items list, so whoever owns that list
 * must call refresh() after changing it. Each icon request is tagged with its URL, so a response
 * that arrives after the row was reused is dropped. Taps are reported only as a position, which
 * the listener resolves against the same list.
 */
package com;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.gardevo.backgrounderaser.autocutpastephoto.R;
import com.gardevo.backgrounderaser.autocutpastephoto.data.AppController;

import java.util.ArrayList;

/**
 * The "more apps" grid: each item shows the app's icon, fetched from its URL, and its name; a tap
 * reports the item's position.
 */
public class AdItemsAdapter extends RecyclerView.Adapter<AdItemsAdapter.ViewHolder> {

    /**
     * Receives the adapter position of the tapped row; the caller looks the item up in its own
     * list.
     */
    public interface OnAdClickListener {
        void onAdClick(int position);
    }

    public Context context;
    public ArrayList<AdItem> items;
    public OnAdClickListener listener;

    public AdItemsAdapter(Context context, ArrayList<AdItem> items, OnAdClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView name;

        public ViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.ad_icon);
            name = view.findViewById(R.id.ad_name);
        }
    }

    /**
     * Rebinds every visible row, so each visible row sends a new icon request.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_ad, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final AdItem item = items.get(position);
        holder.name.setText(item.getName());
        // Clears the old bitmap so a recycled row does not show the previous app's icon while the
        // new one loads.
        holder.icon.setImageDrawable(null);
        // the tag tells a late icon whether the holder still shows its item
        holder.icon.setTag(item.getIcon());
        // Max width and height of 0 mean Volley does not downscale the icon; with no error
        // listener, a failed load leaves the icon blank.
        AppController.getInstance().addToRequestQueue(new ImageRequest(item.getIcon(), new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                // Suppose the holder showed app A, then was rebound to app B before A's icon
                // arrived: the tag now holds B's URL, so A's bitmap is discarded.
                if (item.getIcon().equals(holder.icon.getTag())) {
                    holder.icon.setImageBitmap(bitmap);
                }
            }
        }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, null), null);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time rather than captured at bind time, so it stays
                // correct after rows are inserted or removed.
                listener.onAdClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
