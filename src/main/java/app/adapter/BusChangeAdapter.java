/*
 * Lists the boarding and alighting changes for a bus run, one row per booking. Each BusChange is
 * built up front from a direction and a Booking, with its info text worked out at construction.
 * setChanges swaps in a new list and redraws. Rows are BusChangeItemView instances inflated from a
 * layout and refilled by bind when recycled. The client phone is shown only when the session
 * configuration allows it.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import fensavex.Booking;

import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;

import java.util.ArrayList;
import java.util.List;

public class BusChangeAdapter extends BaseAdapter {

    public static class BusChange {
        int direction;
        Booking run;
        String info = "";

        /**
         * Builds info from the booking's optional info string and, when the wheelchair count is
         * positive, appends a localized wheelchair line. For example, info "Gate B" with cnt_wc 2
         * gives "Gate B", a newline, then the wheelchair label and ": 2". An empty info gives just
         * the wheelchair line with no leading newline. cnt_wc is read with getInt, with no
         * default, unlike info.
         */
        public BusChange(int direction, Booking run, Context context) {
            this.direction = direction;
            this.run = run;

            this.info = run.data.optString("info", "");
            int cnt_wc = run.data.getInt("cnt_wc");
            if (cnt_wc > 0) {
                this.info = this.info + (this.info.length() > 0 ? "\n" : "") + context.getString(R.string.wheelchairs) + ": " + Integer.toString(cnt_wc);
            }
        }
    }

    List<BusChange> changes = new ArrayList<BusChange>();
    Context context;

    public BusChangeAdapter(Context context) {
        this.context = context;
    }

    public void setChanges(List<BusChange> changes) {
        // The list is kept by reference, not copied.
        this.changes = changes;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return changes.size();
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
        BusChange t = changes.get(position);

        if (convertView == null) {
            view = new BusChangeItemView(context, t);
        } else {
            view = convertView;
            ((BusChangeItemView)view).bind(t);
        }

        return view;
    }

    private class BusChangeItemView extends LinearLayout {
        DriverApp app;

        private TextView numberView;

        private TextView nameView;
        private TextView inCountView;
        private TextView outCountView;

        private TextView infoView;

        public BusChangeItemView(Context context, BusChange item) {
            super(context);

            // The application context is cast to DriverApp to reach the session manager, which
            // decides whether phone numbers may be shown.
            app = (DriverApp)context.getApplicationContext();

            setOrientation(VERTICAL);
            inflate(context, R.layout.item_bus_change, this);

            numberView = (TextView)findViewById(R.id.item_buschange_number);

            nameView = (TextView)findViewById(R.id.item_buschange_name);
            inCountView = (TextView)findViewById(R.id.item_buschange_incount);
            outCountView = (TextView)findViewById(R.id.item_buschange_outcount);

            infoView = (TextView)findViewById(R.id.item_buschange_info);

            bind(item);
        }

        public void bind(BusChange item) {
            if (item != null) {
                nameView.setText(item.run.client.name);

                infoView.setText(item.info);

                // The phone line appears only when the session config flag is set and the client
                // has a non-empty number. Otherwise it is cleared and hidden, so a recycled row
                // shows no earlier number.
                if (app.getSessionManager().getSessionConfig().clPhone) {
                    numberView.setText(item.run.client.phone);
                    numberView.setVisibility(item.run.client.phone.length() > 0 ? View.VISIBLE : View.GONE);
                } else {
                    numberView.setText("");
                    numberView.setVisibility(View.GONE);
                }

                infoView.setVisibility(item.info.length() > 0 ? View.VISIBLE : View.GONE);

                // Direction 0 counts as boarding and gets a "+" prefix; any other value is
                // alighting and gets "-". Both count views get the same text and only the matching
                // one is visible. For example, hcnt 3 with direction 1 shows "-3" in the out view.
                boolean in = item.direction == 0;

                String display = (in ? "+" : "-") + Integer.toString(item.run.hcnt);
                inCountView.setText(display);
                outCountView.setText(display);
                inCountView.setVisibility(in ? View.VISIBLE : View.GONE);
                outCountView.setVisibility(in ? View.GONE : View.VISIBLE);
            }
        }
    }
}
