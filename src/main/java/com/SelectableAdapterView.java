package com;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;

/**
 * Base of the horizontal adapter views (the sticker strip): holds the adapter and reports a tap
 * on an item's view to the item click listener.
 */
public abstract class SelectableAdapterView<T extends Adapter> extends HorizontalScrollView {

    public interface SelectableItemClickListener {
        void onItemClick(SelectableAdapterView<?> adapterView, View view, int position, long id);
    }

    public T adapter;
    public SelectableItemClickListener itemClickListener;

    public SelectableAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(SelectableItemClickListener listener) {
        itemClickListener = listener;
    }

    public boolean performItemClick(View view, int position) {
        if (itemClickListener == null) {
            return false;
        }
        itemClickListener.onItemClick(this, view, position, adapter.getItemId(position));
        return true;
    }
}
