/*
 * Backs a RecyclerView list for picking one tariff. setTariffs keeps only tariffs that have an
 * entry for the schedule active at server time and orders them by category. Each row binds through
 * a private TariffItem. Tapping a row calls setTariff, which stores the choice and refreshes every
 * row, so exactly the chosen tariff is drawn in the selected colour. getTariff returns the current
 * choice, or null before any tap or setTariff call.
 */
package app.galvorio;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyridor.common.data.schedule.ScheduleStack;
import com.cyridor.common.data.tariff.Tariff;
import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import app.jobs.SessionManager;

public class TariffAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
   public static final int COLOR_DEFAULT = Color.parseColor("#4b4737");
   public static final int COLOR_SELECTED = Color.parseColor("#837c61");
   private Context context;
   private DriverApp driverApp;
   private ArrayList<TariffAdapter.TariffItem> items;
   private Tariff tariff;

   public TariffAdapter(Context context) {
      this.items = new ArrayList<TariffAdapter.TariffItem>();
      this.context = context;
      // The application context must be a DriverApp, or this cast throws ClassCastException.
      this.driverApp = (DriverApp)context.getApplicationContext();
   }

   public Tariff getTariff() {
      return this.tariff;
   }

   public int getItemCount() {
      return this.items.size();
   }

   public int getItemViewType(int position) {
      return this.items.get(position).getViewType();
   }

   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      this.items.get(position).bind(holder);
   }

   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // TariffItem reports only view type 0, so the null branch is never reached by items this
      // adapter creates.
      return viewType != 0 ? null : new TariffAdapter.TariffViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.alert_dialog_tariff_selection_item, parent, false));
   }

   public void setTariff(Tariff tariff) {
      this.tariff = tariff;
      // A full refresh is needed because both the old and the new selected rows must change
      // colour.
      this.notifyDataSetChanged();
   }

   public void setTariffs(ArrayList<Tariff> tariffs) {
      this.items.clear();
      // The schedule is resolved once per call, from the server clock rather than the device
      // clock, so the filtered list reflects the time setTariffs ran.
      ScheduleStack.ScheduleDescription scheduleDescription = this.driverApp.getJobController().getQuanetroConfig().tariff_options.schedules.getSceduleDescription(SessionManager.serverTimeMillis());
      Iterator iterator = tariffs.iterator();

      while(iterator.hasNext()) {
         Tariff tariff = (Tariff)iterator.next();
         if (tariff.getEntryForSchedule(scheduleDescription.id) != null) {
            this.items.add(new TariffAdapter.TariffItem(tariff));
         }
      }

      // Ascending by category_id; Collections.sort is stable, so tariffs in the same category keep
      // their input order.
      Collections.sort(this.items, new Comparator<TariffAdapter.TariffItem>() {
    	    public int compare(TariffAdapter.TariffItem item1, TariffAdapter.TariffItem item2) {
    	        return item1.tariff.category_id - item2.tariff.category_id;
    	    }
    	});

      this.notifyDataSetChanged();
   }

   private class TariffItem {
      public boolean selected = false;
      public Tariff tariff;

      public TariffItem(Tariff tariff) {
         this(tariff, false);
      }

      public TariffItem(Tariff tariff, boolean selected) {
         this.tariff = tariff;
         this.selected = selected;
      }

      public void bind(RecyclerView.ViewHolder holder) {
         if (holder instanceof TariffAdapter.TariffViewHolder) {
            TariffAdapter.TariffViewHolder viewHolder = (TariffAdapter.TariffViewHolder)holder;
            // The listener is replaced on every bind, so a recycled holder always selects the
            // tariff of the row it currently shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
               public void onClick(View view) {
                  TariffAdapter.this.setTariff(TariffItem.this.tariff);
               }
            });
            viewHolder.nameView.setText(this.tariff.name);
            // Selection is decided by Tariff.equals against the adapter's current tariff, not by
            // the item's selected field.
            if (TariffAdapter.this.tariff != null && TariffAdapter.this.tariff.equals(this.tariff)) {
               viewHolder.container.setBackgroundColor(TariffAdapter.COLOR_SELECTED);
            } else {
               viewHolder.container.setBackgroundColor(TariffAdapter.COLOR_DEFAULT);
            }
         }

      }

      public int getViewType() {
         return 0;
      }
   }

   public class TariffViewHolder extends RecyclerView.ViewHolder {
      public LinearLayout container;
      public TextView nameView;

      public TariffViewHolder(View view) {
         super(view);
         this.container = (LinearLayout)view.findViewById(R.id.dialog_tariff_selection_listitem_linearlayout);
         this.nameView = (TextView)view.findViewById(R.id.dialog_tariff_selection_listitem_textview_name);
      }
   }
}
