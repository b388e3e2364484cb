package com;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.gardevo.backgrounderaser.autocutpastephoto.R;

/**
 * The sticker strip: each item's image shows its drawable and carries the resource id as its tag.
 */
public class StickerAdapter extends BaseAdapter {
    public Context context;
    public int[] resources;

    public StickerAdapter(Context context, int[] resources) {
        this.context = context;
        this.resources = resources;
    }

    @Override
    public int getCount() {
        return resources.length;
    }

    @Override
    public Object getItem(int position) {
        return resources[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_sticker, parent, false);
        ImageView image = view.findViewById(R.id.stickerimag);
        image.setImageResource(resources[position]);
        image.setTag(resources[position]);
        return view;
    }
}
