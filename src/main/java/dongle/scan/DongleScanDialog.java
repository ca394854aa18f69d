/*
 * Dialog that lets the user pick a dongle, either from a paired-devices list or from a BLE scan,
 * depending on the static bleMode. It binds DongleService, and once connected refreshMode shows
 * the panel for the current mode and loads devices. Paired mode fetches properties directly; BLE
 * mode calls fetchItems, and its callback removes duplicate addresses and posts the list. The
 * flags scanning, serviceBound and connecting are each guarded by locking on themselves. Clearing
 * scanning makes late scan results be ignored. A selection or a cancel stores a ScanResult2 and
 * dismisses the dialog, and the caller then reads getResult. onStop unbinds and drops its view
 * references, and onStart looks them up again.
 */
package dongle.scan;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyridor.dispatch.R;
import com.cyridor.dongle.service.DongleService;
import com.cyridor.dongle.service.DongleDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import app.events.EventListener;

import app.ipc.RemoteService;
import app.ipc.ServiceBinder;

public class DongleScanDialog extends Dialog {

	/**
	 * Static, so the chosen mode carries over to later dialogs. The default false means paired
	 * mode.
	 */
	private static boolean bleMode;

	private TextView statusText;
	private RecyclerView deviceList;
	private ProgressBar progressBar;
	private View bleView;
	private Button rescanButton;
	private Button pairedModeButton;
	private Button bleCancelButton;
	private View pairedView;
	private Button pairedBleButton;
	private Button pairedCancelButton;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final AtomicBoolean scanning = new AtomicBoolean(false);
	private final AtomicBoolean serviceBound = new AtomicBoolean(false);
	private final AtomicBoolean connecting = new AtomicBoolean(false);
	private DongleScanAdapter deviceAdapter;
	private RemoteService remoteService;
	/**
	 * Starts with a null name and address, which is what getResult returns if the dialog is
	 * dismissed without a choice.
	 */
	private ScanResult2 result = new ScanResult2(null, null, false);
	private final ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// The service reference and the bound flag change together under one lock, so readers
			// that hold it see a matching pair.
			synchronized (serviceBound) {
				serviceBound.set(true);
				remoteService = ((ServiceBinder) binder).getService();
			}

			// refreshMode runs only when refreshMode or startScan started this bind by setting
			// connecting; a reconnect after the service died just stores the service.
			synchronized (connecting) {
				if (!connecting.get()) {
					return;
				}

				connecting.set(false);
			}

			refreshMode();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			synchronized (serviceBound) {
				serviceBound.set(false);
				remoteService = null;
			}
		}

	};

	public DongleScanDialog(Context context) {
		super(context);
	}

	/**
	 * Sets scanning before binding if needed. On a fresh bind the trace runs onServiceConnected,
	 * refreshMode, startLoad, showDeviceList (which clears scanning), then startScan again, which
	 * now finds the service bound and calls loadDevices.
	 */
	private void startScan() {
		// The scanning flag blocks overlapping scans and is cleared by showDeviceList and onStop.
		synchronized (scanning) {
			if (scanning.get()) {
				return;
			}

			deviceList.setVisibility(View.GONE);
			statusText.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			rescanButton.setEnabled(false);
			scanning.set(true);
		}

		synchronized (serviceBound) {
			if (serviceBound.get()) {
				loadDevices();
			} else {
				connecting.set(true);
				getContext().bindService(new Intent(getContext(), DongleService.class), serviceConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	private void loadDevices() {
		synchronized (serviceBound) {
			if (serviceBound.get()) {
				final String nameless = String.format("[%s]", getContext().getString(R.string.ble_nameless));

				remoteService.fetchItems(4000L, new EventListener<List<DongleDevice>>() {

					@Override
					public void onEvent(List<DongleDevice> devices) {
						// onStop and showDeviceList clear scanning, so a result arriving after the
						// dialog stopped or after the load finished is dropped.
						synchronized (scanning) {
							if (!scanning.get()) {
								return;
							}
						}

						// Keyed by address, so each address appears once, keeping the first name
						// seen. A missing name becomes the bracketed nameless label.
						final Map<String, String> deviceMap = new HashMap<>();

						for (DongleDevice device : devices) {
							if (!deviceMap.containsKey(device.getAddress())) {
								deviceMap.put(device.getAddress(), device.getName() == null ? nameless : device.getName());
							}
						}

						submitDevices(deviceMap);

						// showDeviceList changes views, so it is posted to the main looper.
						mainHandler.post(new Runnable() {

							@Override
							public void run() {
								showDeviceList();
							}

						});
					}

				});
			} else {
				// Without a service the busy state ends at once, which re-enables the rescan
				// button.
				showDeviceList();
			}
		}
	}

	private void showDeviceList() {
		synchronized (scanning) {
			statusText.setVisibility(View.GONE);
			deviceList.setVisibility(View.VISIBLE);
			rescanButton.setEnabled(true);
			progressBar.setVisibility(View.GONE);
			scanning.set(false);
		}
	}

	/**
	 * Synchronized together with getResult, so a reader sees the result that was stored before
	 * dismiss.
	 */
	private synchronized void selectDevice(String address, String name) {
		result = new ScanResult2(name, address, bleMode);
		dismiss();
	}

	/**
	 * The visible panel is swapped first. When there is no service, the method shows the waiting
	 * state, binds and returns; onServiceConnected then calls refreshMode again to do the load.
	 */
	private void refreshMode() {
		bleView.setVisibility(bleMode ? View.VISIBLE : View.GONE);
		pairedView.setVisibility(bleMode ? View.GONE : View.VISIBLE);

		synchronized (connecting) {
			if (remoteService == null) {
				connecting.set(true);
				deviceList.setVisibility(View.GONE);
				statusText.setVisibility(View.VISIBLE);
				rescanButton.setEnabled(false);
				progressBar.setIndeterminate(true);
				getContext().bindService(new Intent(getContext(), DongleService.class), serviceConnection, Context.BIND_AUTO_CREATE);

				return;
			}
		}

		startLoad();
	}

	/**
	 * showDeviceList clears scanning before startScan runs, so the overlap guard in startScan lets
	 * BLE mode begin a new scan.
	 */
	private void startLoad() {
		showDeviceList();

		if (!bleMode) {
			// The paired list is read directly from the service, passing the same bracketed
			// nameless label that loadDevices uses.
			submitDevices(remoteService.fetchProperties("", String.format("[%s]", getContext().getString(R.string.ble_nameless))));
		} else {
			startScan();
		}
	}

	private void submitDevices(Map<String, String> devices) {
		List<Pair<String, String>> items = new ArrayList<>();

		for (Map.Entry<String, String> entry : devices.entrySet()) {
			items.add(new Pair<>(entry.getKey(), entry.getValue()));
		}

		// A "none" entry with a null address is placed first. Picking it yields a result with a
		// null address and that label as its name.
		items.add(0, new Pair<>(null, getContext().getString(R.string.bluetooth_none)));
		// The list may be built on the scan callback's thread, so submission to the adapter is
		// posted to the main looper.
		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				deviceAdapter.submitList(items);
			}

		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_dongle_scan);
		findViews();
		this.statusText.setVisibility(View.GONE);
		this.deviceList.setVisibility(View.VISIBLE);
		this.progressBar.setIndeterminate(true);
		this.progressBar.setVisibility(View.GONE);
		this.rescanButton.setEnabled(false);
		// This runs before deviceAdapter is assigned below. That works because submitDevices only
		// touches the adapter inside a posted Runnable, which runs after onCreate returns on the
		// main thread.
		refreshMode();

		this.deviceAdapter = new DongleScanAdapter(getLayoutInflater(), new DongleScanAdapter.OnDeviceClickListener() {

			@Override
			public void onDeviceSelected(String name, String address) {
				// The listener supplies the name first and selectDevice takes the address first,
				// so the arguments are swapped here.
				DongleScanDialog.this.selectDevice(address, name);
			}

		});

		this.deviceList.setLayoutManager(new LinearLayoutManager(getContext()));
		this.deviceList.setAdapter(deviceAdapter);

		final View.OnClickListener cancelListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignores clicks while the button is disabled.
				if (v.isEnabled()) {
					selectDevice(null, null);
				}
			}

		};

		this.bleCancelButton.setOnClickListener(cancelListener);
		this.pairedCancelButton.setOnClickListener(cancelListener);
		this.rescanButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.isEnabled()) {
					startScan();
				}
			}

		});

		this.pairedModeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Writing the static flag also changes the mode that later dialogs open in.
				bleMode = false;
				refreshMode();
			}

		});

		this.pairedBleButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bleMode = true;
				refreshMode();
			}

		});
	}

	private void findViews() {
		this.statusText = findViewById(R.id.dialog_dongle_scan_uxstate);
		this.deviceList = findViewById(R.id.dialog_dongle_scan_list);
		this.progressBar = findViewById(R.id.dialog_dongle_scan_wait);
		this.bleView = findViewById(R.id.dialog_dongle_ble);
		this.rescanButton = findViewById(R.id.dialog_dongle_ble_rescan);
		this.pairedModeButton = findViewById(R.id.dialog_dongle_ble_paired);
		this.bleCancelButton = findViewById(R.id.dialog_dongle_ble_cancel);
		this.pairedView = findViewById(R.id.dialog_dongle_paired);
		this.pairedBleButton = findViewById(R.id.dialog_dongle_paired_ble);
		this.pairedCancelButton = findViewById(R.id.dialog_dongle_paired_cancel);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStop lets the views go: they are looked up again.
		findViews();
		// onStop cleared the adapter field, so it is taken back from the list that still holds it.
		this.deviceAdapter = (DongleScanAdapter) this.deviceList.getAdapter();
		refreshMode();
	}

	@Override
	protected void onStop() {
		super.onStop();
		synchronized (scanning) {
			scanning.set(false);
		}

		synchronized (serviceBound) {
			// Also unbinds when a bind is still pending (connecting) but has not yet connected, so
			// that callback cannot arrive after the dialog stops.
			if (serviceBound.get() || connecting.get()) {
				getContext().unbindService(serviceConnection);
				serviceBound.set(false);
				remoteService = null;
				connecting.set(false);
			}
		}

		this.statusText = null;
		this.deviceList = null;
		this.progressBar = null;
		this.bleView = null;
		this.rescanButton = null;
		this.pairedModeButton = null;
		this.bleCancelButton = null;
		this.pairedView = null;
		this.pairedBleButton = null;
		this.pairedCancelButton = null;
		this.deviceAdapter = null;
	}

	public synchronized ScanResult2 getResult() {
		return result;
	}

	/**
	 * Immutable snapshot of the choice: the name, the address and whether it came from BLE mode.
	 */
	public static final class ScanResult2 {

		private final String name;
		private final String address;
		private final boolean ble;

		public ScanResult2(String name, String address, boolean ble) {
			this.name = name;
			this.address = address;
			this.ble = ble;
		}

		public String getAddress() {
			return address;
		}

		public String getName() {
			return name;
		}

		public boolean isBle() {
			return ble;
		}

	}

}
