/*
 * Shows place search results, each row giving a short title and the full address. setPlaces and
 * clear replace the result list and redraw. getView inflates or reuses a row and makes the title
 * by cutting the address at its second comma. It also tags the row with its PlaceResult so a click
 * handler can read it back.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import places.PlacesSearcher.PlaceResult;

import com.cyridor.dispatch.R;

import java.util.ArrayList;

public class PlaceSearchAdapter extends BaseAdapter {

    ArrayList<PlaceResult> places = new ArrayList<>();
    private Context context;

    public PlaceSearchAdapter(Context ctx) {
        this.context = ctx;
    }

    // Index of the occurrence of value that follows nth earlier ones (nth = 0 is the first), or -1.
    public static int indexOfNth(String str, char value, int nth) {
        // Example: for "a,b,c" with nth 1, the first search finds 1, the loop runs once and finds
        // 3. If there are fewer than nth + 1 occurrences, indexOf returns -1 and the loop stops
        // there.
        int offset = str.indexOf(value, 0);

        while (nth-- > 0 && offset != -1) {
            offset = str.indexOf(value, offset + 1);
        }

        return offset;
    }

    public void clear() {
        // A new list is assigned rather than clearing the old one, so a list passed earlier to
        // setPlaces is left as it was.
        this.places = new ArrayList<>();
        notifyDataSetChanged();
    }

    public void setPlaces(ArrayList<PlaceResult> places) {
        this.places = places;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return places.size();
    }

    @Override
    public Object getItem(int position) {
        return places.get(position);
    }

    @Override
    public long getItemId(int position) {
        return places.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        String fulladdress;

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_place_list, null);
        }

        fulladdress = places.get(position).address.toString();

        // Counts commas by how much shorter the text gets when they are removed.
        int count = (fulladdress.length() - fulladdress.replace(",", "").length());
        int idx = indexOfNth(fulladdress, ',', 1);

        TextView title = (TextView) view.findViewById(R.id.item_place_list_title);
        TextView subtitle = (TextView) view.findViewById(R.id.item_place_list_subtitle);

        // With two or more commas the title stops before the second one, so "12 Main St,
        // Springfield, IL" gives "12 Main St, Springfield". With fewer commas the title is the
        // whole address.
        if (count > 1 && idx > -1 && idx < fulladdress.length()) {
            title.setText(fulladdress.substring(0, idx));
        } else {
            title.setText(fulladdress);
        }
        view.setTag(places.get(position));

        subtitle.setText(fulladdress);

        return view;
    }
}
