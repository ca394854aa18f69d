/*
 * Shows the stops of a bus route with their names, boarding and alighting counts and arrival
 * times, and colours each row by whether its start time has passed. Stops come in through
 * setStops. setSelectedIndex and setCurrentTime change how rows are coloured, and they redraw only
 * when the result can change. The currentTime, nextStopTime and selectedIndex fields are shared
 * with the row views, which read them in bind to pick a background.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dispatch3.Place;
import app.trips.StopStats;

import fensavex.RouteInfo;

import com.cyridor.dispatch.R;

import java.util.ArrayList;
import java.util.List;

public class BusStopAdapter extends BaseAdapter {

    List<StopStats> stops = new ArrayList<>();
    Context context;
    long currentTime = 0;
    /**
     * Cached start time of the next stop still ahead; setCurrentTime redraws only after
     * currentTime passes it. Zero forces a recompute on the next call, and Long.MAX_VALUE means no
     * stop is left ahead.
     */
    long nextStopTime = 0;
    /**
     * Compared with each stop's RouteStop.index in bind, not with the list position.
     */
    int selectedIndex = -1;

    public BusStopAdapter(Context context) {
        this.context = context;
    }

    public StopStats getStop(int position) {
        return (position < 0 || position >= stops.size() ? null : stops.get(position));
    }

    public void setStops(List<StopStats> stops) {
        // Resetting to 0 makes the next setCurrentTime call work out the upcoming stop again for
        // the new list.
        this.nextStopTime = 0;
        this.stops = stops;
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int index) {
        if (index != selectedIndex) {
            this.selectedIndex = index;
            notifyDataSetChanged();
        }
    }

    // Redraws only once the current time passes the start of the next upcoming stop.
    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
        if (currentTime > this.nextStopTime) {
            // Takes the first stop, in list order, whose start is later than now. For example,
            // with starts 100, 200 and 300, a call at 150 sets nextStopTime to 200. A call at 180
            // then does nothing, and one at 250 moves it to 300.
            for (StopStats stopStats : this.stops) {
                if (stopStats.stop.start > this.currentTime) {
                    this.nextStopTime = stopStats.stop.start;
                    break;
                }
            }
            // No later stop was found, so nextStopTime still holds a time already passed.
            // MAX_VALUE stops further redraws until setStops resets it; in the example above, a
            // call at 350 ends here.
            if (this.currentTime > this.nextStopTime) {
                this.nextStopTime = Long.MAX_VALUE;
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return stops.size();
    }

    @Override
    public Object getItem(int position) {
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
        StopStats t = stops.get(position);

        if (convertView == null) {
            view = new BusStopItemView(context, t);
        } else {
            view = convertView;
            ((BusStopItemView)view).bind(t);
        }

        return view;
    }

    private class BusStopItemView extends LinearLayout {

        private TextView numView;
        private TextView nameView;
        private TextView inCountView;
        private TextView outCountView;
        private TextView clockView;

        public BusStopItemView(Context context, StopStats item) {
            super(context);

            setOrientation(VERTICAL);
            inflate(context, R.layout.item_bus_stop, this);

            this.numView = (TextView)findViewById(R.id.item_busstop_num);
            this.nameView = (TextView)findViewById(R.id.item_busstop_name);
            this.inCountView = (TextView)findViewById(R.id.item_busstop_incount);
            this.outCountView = (TextView)findViewById(R.id.item_busstop_outcount);
            this.clockView = (TextView)findViewById(R.id.item_busstop_clock);

            bind(item);
        }

        public void bind(StopStats item) {
            if (item != null) {

                Place p = item.schedule;
                // While schedule is null the row shows a dash and a loading label instead of the
                // stop number and name.
                if (p != null) {
                    numView.setText(p.number);
                    nameView.setText(p.name);
                } else {
                    numView.setText("-");
                    nameView.setText(R.string.Loading_ppp);
                }
                // Zero counts show as blank text rather than "+0" or "-0".
                inCountView.setText(item.upCount != 0 ?  ("+" + Integer.toString(item.upCount)) : "");
                outCountView.setText(item.downCount != 0 ?  ("-" + Integer.toString(item.downCount)) : "");
                clockView.setText(item.arrivalTime);

                RouteInfo.RouteStop stop = item.stop;

                // Selection wins over timing: the selected stop is orange. Otherwise stops whose
                // start has passed are red and later ones are green.
                if(stop.index == selectedIndex) {
                    setBackgroundResource(R.drawable.bg_item_vdark_rounded_ol_orange);
                } else {
                    if (currentTime > stop.start) {
                        setBackgroundResource(R.drawable.bg_item_vdark_rounded_ol_red);
                    } else {
                        setBackgroundResource(R.drawable.bg_item_vdark_rounded_ol_green);
                    }
                }
            }
        }
    }
}
