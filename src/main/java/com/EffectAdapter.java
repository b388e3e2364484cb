/*
 * Lists effect names as text rows and highlights the one at the selected index with accent
 * colours. A tap stores the row's position as the selection and reports it to the listener. The
 * highlight on screen moves only when rows are rebound, for example through refresh().
 */
package com;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardevo.backgrounderaser.autocutpastephoto.R;

/**
 * The horizontal effect list: one item per effect name, the chosen one highlighted; a tap reports
 * its position.
 */
public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.ViewHolder> {

    public interface EffectSelectedListener {
        void onEffectSelected(int position);
    }

    public Context context;
    public EffectSelectedListener listener;
    public String[] names;
    /**
     * Defaults to 0, so the first effect is highlighted until the user taps another.
     */
    public int selected;

    public EffectAdapter(Context context, EffectSelectedListener listener, String[] names) {
        this.context = context;
        this.listener = listener;
        this.names = names;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name;

        public ViewHolder(View view) {
            super(view);
            name = (TextView) view;
        }
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_effect, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.name.setText(names[position]);
        // The selected row gets accent background with bar-coloured text; every other row gets
        // tool colours.
        holder.name.setBackgroundResource(position == selected ? R.color.accent : R.color.tool);
        holder.name.setTextColor(context.getResources().getColorStateList(position == selected ? R.color.bar : R.color.tool_text));
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the field changes here; rows already on screen keep their old colours until
                // they are rebound.
                selected = holder.getAdapterPosition();
                listener.onEffectSelected(selected);
            }
        });
    }

    @Override
    public int getItemCount() {
        return names.length;
    }
}
