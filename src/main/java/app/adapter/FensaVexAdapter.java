/*
 * Lists TripRecord entries, each paired with a display label, using FensaVexItemView rows.
 * setEntries replaces the list by reference and redraws. getEntry returns null for positions
 * outside the list instead of throwing.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import fensavex.TripRecord;

import com.cyridor.dispatch.view.FensaVexItemView;

import java.util.ArrayList;
import java.util.List;

public class FensaVexAdapter extends BaseAdapter {

    public static class FensaVexEntry {
        public TripRecord run;
        public String label;

        public FensaVexEntry(TripRecord run, String label) {
            this.run = run;
            this.label = label;
        }
    }

    List<FensaVexEntry> entries = new ArrayList<FensaVexEntry>();
    Context context;

    public FensaVexAdapter(Context context) {
        this.context = context;
    }

    public FensaVexEntry getEntry(int position) {
        return (position < 0 || position >= entries.size() ? null : entries.get(position));
    }

    public void setEntries(List<FensaVexEntry> entries) {
        this.entries = entries;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself; use getEntry for the data.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        FensaVexEntry t = entries.get(position);

        if (convertView == null) {
            // The view is created empty and always filled by the shared bind call below, so new
            // and recycled rows go through the same path.
            view = new FensaVexItemView(context);
        } else {
            view = convertView;
        }
        ((FensaVexItemView)view).bind(t);

        return view;
    }
}
