/*
 * Backs a list view with the buttons it is given, with no copy of the list. Count, item and id
 * come straight from the list. Rows are plain text rows, recycled where possible, and the list
 * view cannot pick a row whose button is disabled.
 */
package com.fenvevo.merchant.ui.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvevo.merchant.serverdriven.model.ButtonData;

import java.util.List;

/**
 * The card's applications to choose from, one row per button of the screen, showing its name.
 */
public class ApplicationAdapter extends BaseAdapter {
    private final Context mContext;
    /**
     * Untyped list: isEnabled and getView cast each element to ButtonData, so any other element
     * throws ClassCastException there.
     */
    private final List mButtons;

    public ApplicationAdapter(Context context, List buttons) {
        mContext = context;
        mButtons = buttons;
    }

    @Override
    public int getCount() {
        return mButtons.size();
    }

    @Override
    public Object getItem(int position) {
        return mButtons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow places in the list, not buttons.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Returning false makes the list view treat the row as disabled, so it cannot be clicked.
        return !((ButtonData) mButtons.get(position)).isDisabled();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because simple_list_item_1 is a single TextView, and recycled rows come
        // from this same method.
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false));
        row.setText(((ButtonData) mButtons.get(position)).getName());
        return row;
    }
}
