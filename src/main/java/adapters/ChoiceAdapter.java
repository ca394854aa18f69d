/*
 * Backs a list view with a list of ButtonConfig entries. setChoices swaps in a new list and tells
 * the list view to redraw. The list view then calls getCount, getItemId and getView for each row,
 * and all three read that same list. getView reuses a row view when the list view hands one back,
 * so every row gets its text and background reset.
 */
package adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.chat.ButtonConfig;

import java.util.ArrayList;

/**
 * The message templates the driver can pick, one row each: the template's text on its color.
 */
public class ChoiceAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    /**
     * Starts empty, so getCount is 0 until setChoices runs. setChoices keeps the caller's list
     * itself, not a copy. A null passed to it makes getCount throw NullPointerException.
     */
    private ArrayList<ButtonConfig> choices = new ArrayList<ButtonConfig>();

    public ChoiceAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void setChoices(ArrayList<ButtonConfig> choices) {
        this.choices = choices;
        notifyDataSetChanged();
    }

    public ButtonConfig getChoice(int position) {
        return choices.get(position);
    }

    @Override
    public int getCount() {
        return choices.size();
    }

    @Override
    public Object getItem(int position) {
        return getChoice(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the entry's own id, so two entries with the same id report the same row
        // id.
        return choices.get(position).id;
    }

    /**
     * A template color Color.parseColor cannot read leaves the row uncolored.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is cast straight to TextView. This holds for views this adapter made,
        // because the root of simple_list_item_1 is a TextView.
        TextView view = (TextView) (convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_1, parent, false));
        ButtonConfig choice = choices.get(position);
        view.setText(choice.text);
        try {
            view.setBackgroundColor(Color.parseColor(choice.color));
        } catch (IllegalArgumentException | NullPointerException e) {
            // Transparent is set explicitly so that a recycled row does not keep the previous
            // entry's background colour.
            view.setBackgroundColor(Color.TRANSPARENT);
        }
        return view;
    }
}
