/*
 * Stand-in for the HListView library, which no registry here serves: a horizontal,
 * scrollable row of the adapter's items, each reporting a tap as an item click.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.SelectableAdapterView;

public class HListView extends SelectableAdapterView<ListAdapter> {
    public LinearLayout row;

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        addView(row);
    }

    /**
     * Builds all items once and ignores later adapter changes, unlike the library.
     */
    public void setAdapter(ListAdapter listAdapter) {
        adapter = listAdapter;
        row.removeAllViews();
        for (int i = 0; i < listAdapter.getCount(); i++) {
            final int position = i;
            View item = listAdapter.getView(i, null, row);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    performItemClick(view, position);
                }
            });
            row.addView(item);
        }
    }
}
