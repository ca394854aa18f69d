/*
 * RecyclerView list adapter whose items pair a device address (first) with a display name
 * (second). Each row shows both values, and a click reports the name and address to the listener.
 * Rows are diffed by equality of the whole pair.
 */
package dongle.scan;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.cyridor.dispatch.R;

public final class DongleScanAdapter extends ListAdapter<Pair<String, String>, RecyclerView.ViewHolder> {

	private final LayoutInflater inflater;
	private final OnDeviceClickListener listener;

	public DongleScanAdapter(LayoutInflater inflater, OnDeviceClickListener listener) {
		super(new DongleScanDiff());
		this.inflater = inflater;
		this.listener = listener;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		final View view = holder.itemView;
		final TextView name = view.findViewById(R.id.item_dongle_scan_name);
		final TextView address = view.findViewById(R.id.item_dongle_scan_address);

		final Pair<String, String> entry = getItem(position);
		// A null name shows the nameless label, and a null address shows as blank.
		name.setText(entry.second == null ? name.getContext().getString(R.string.ble_nameless) : entry.second);
		address.setText(entry.first == null ? "" : entry.first);
		// The listener receives the name first and the address second, the reverse of the pair's
		// order.
		view.setOnClickListener(v -> listener.onDeviceSelected(entry.second, entry.first));
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the inflated
		// row.
		return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_dongle_scan_entry, parent, false)) {
		};
	}

	public interface OnDeviceClickListener {

		void onDeviceSelected(String name, String address);

	}

	private static class DongleScanDiff extends DiffUtil.ItemCallback<Pair<String, String>> {

		@Override
		public boolean areContentsTheSame(Pair<String, String> oldItem, Pair<String, String> newItem) {
			return oldItem.equals(newItem);
		}

		@Override
		public boolean areItemsTheSame(Pair<String, String> oldItem, Pair<String, String> newItem) {
			return oldItem.equals(newItem);
		}

	}

}
