/*
 * Shows geocoded addresses in a list, nearest to the last known position first. updateAddresses is
 * the only way data comes in: it drops addresses without coordinates and measures each remaining
 * one against the given fix. It then sorts them by distance and replaces the backing array before
 * asking the list to redraw. getView builds or recycles an AddressItemView for each row and fills
 * it from that array, and getAddress lets callers map a tapped row back to its Address.
 */
package app.adapter;

import android.content.Context;
import android.location.Address;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dispatch3.GeoPoint;
import app.geo.GeoUtils;
import app.geo.LastFix;
import app.geo.UnitFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AddressListAdapter extends BaseAdapter {

    /**
     * Pairs an Address with its distance from the fix. The ordering is ascending by distance, so
     * the nearest address sorts first.
     */
    public class AddressItem implements Comparable<AddressItem> {
        public Address address;
        public float distance;

        public AddressItem(Address a, float dist) {
            address = a;
            distance = dist;
        }

        @Override
        public int compareTo(AddressItem o) {
            if (distance > o.distance) {
                return 1;
            } else if (distance < o.distance) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    private Context context = null;

    /**
     * Starts empty, so getCount is 0 before the first update. updateAddresses replaces the whole
     * array rather than changing it in place.
     */
    private AddressItem[] items = new AddressItem[0];

    public AddressListAdapter(Context ctx) {
        this.context = ctx;
    }

    public Address getAddress(int position) {
        return items[position].address;
    }

    public void updateAddresses(List<Address> addrlist, LastFix lastfix) {
        List<AddressItem> addrs = new ArrayList<AddressItem>();
        for (Address a : addrlist) {
            if (a.hasLongitude() && a.hasLatitude()) {
                // With no fix every distance is 0, so all items tie and the stable sort keeps the
                // input order. GeoPoint is built with longitude first, then latitude.
                addrs.add(new AddressItem(a, (lastfix == null ? 0 : lastfix.distanceTo(new GeoPoint(a.getLongitude(), a.getLatitude())))));
            }
        }
        Collections.sort(addrs);

        items = new AddressItem[addrs.size()];
        items = addrs.toArray(items);

        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the item; callers use getAddress to reach the data.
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

        // A recycled view is cast to AddressItemView, which holds because this adapter creates
        // only that one view type.
        if (convertView == null) {
            view = new AddressItemView(context, items[position]);
        } else {
            view = convertView;
            ((AddressItemView)view).bind(items[position], context);
        }

        return view;
    }

    private class AddressItemView extends LinearLayout {

        private TextView titleView;
        private TextView distanceView;

        public AddressItemView(Context context, AddressItem item) {
            super(context);

            setOrientation(VERTICAL);
            setPadding(10, 10, 10, 10);

            titleView = new TextView(context);
            titleView.setTextAppearance(context, android.R.style.TextAppearance_Medium);
            addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            distanceView = new TextView(context);
            addView(distanceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            bind(item, context);
        }

        public void bind(AddressItem item, Context context) {
            titleView.setText(GeoUtils.joinAddressLines(item.address, ", "));

            // A distance of 0, which updateAddresses stores when there is no fix, hides the
            // distance line rather than showing zero.
            if (item.distance > 0.0) {
                distanceView.setVisibility(View.VISIBLE);
                distanceView.setText(String.format("%s", UnitFormatter.formatDistance(item.distance)));
            } else {
                distanceView.setVisibility(View.GONE);
            }
        }
    }
}
