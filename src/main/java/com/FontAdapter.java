/*
 * Fills a spinner with typefaces, drawing each row as the same sample text in that row's font.
 * Both the collapsed spinner and its dropdown go through showFont, and only the collapsed view
 * also gets the light text colour.
 */
package com;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.gardevo.backgrounderaser.autocutpastephoto.R;

import java.util.ArrayList;

/**
 * The font spinner: each row shows the same word in one of the typefaces.
 */
public class FontAdapter extends ArrayAdapter<Typeface> {
    /**
     * The sample text shown in every row in place of any text the default layout would put there.
     */
    public String text;

    public FontAdapter(Context context, ArrayList<Typeface> typefaces, String text) {
        super(context, android.R.layout.simple_spinner_item, typefaces);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.text = text;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // the chosen row sits on the dialog's dark panel: light text
        TextView view = showFont((TextView) super.getView(position, convertView, parent), position);
        view.setTextColor(getContext().getResources().getColor(R.color.text));
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Dropdown rows keep the dropdown layout's default text colour.
        return showFont((TextView) super.getDropDownView(position, convertView, parent), position);
    }

    /**
     * Replaces the row's text with the sample text and applies the typeface at this position.
     */
    public final TextView showFont(TextView view, int position) {
        view.setText(text);
        view.setTypeface(getItem(position));
        return view;
    }
}
