/*
 * Lets a driver choose a vehicle and a shift end time, then start a shift. onCreate asks the
 * session manager for vehicles, restores the last chosen vehicle from stored user JSON and saved
 * state, and registers for session and job-controller events. Those events call refreshVehicles,
 * loadShiftTime and updateDisplay, which rebuild the vehicle list and the summary card and swap
 * the start button's listener. The listener reaches startShift only when a vehicle is selected and
 * the shift start has passed. A pending block state opens a processing dialog that
 * handleShiftResult resolves, and an inspection request sets pendingShiftStart so that onResume
 * retries the start.
 */
package app.shift;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.app.activity.MainActivity;
import com.cyridor.txconnect.connect.ui.fontmaterial.TextMaterial;

import app.dispatch3.Shift;
import app.dispatch3.UserIdentity;
import app.dispatch3.VehicleInfo;
import app.jobs.JobController;
import app.jobs.SessionManager;
import app.throttle.TimeFormats;
import json.JsonException;
import json.JsonObject2;
import verify.ConnectionVerifier;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicLong;

public class ShiftFragment extends Fragment implements SessionManager.SessionListener, JobController.StateListener
{
	private DriverApp driverApp;

	private View shiftTimeView;
	private TextView shiftEndsView;
	private TextView nameView;
	private TextView totalTimeView;

	private TextView noVehiclesView;
	private ProgressBar vehiclesProgressBar;
	private RecyclerView vehiclesRecycler;
	private VehicleAdapter vehicleAdapter;

	private CardView selectionCard;
	private TextMaterial selectionMaterial;
	private TextView selectionNameView;
	private TextView selectionDriverView;

	private View limitView;
	private TextView limitTextView;

	private Button startButton;

	/**
	 * Shared by reference with vehicleAdapter. refreshVehicles clears and refills it in place, so
	 * the field must keep pointing at the same list object.
	 */
	private ArrayList<VehicleItem> vehicles = new ArrayList<VehicleItem>();
	/**
	 * While the shift start lies ahead, updateDisplay reposts itself at this interval to refresh
	 * the countdown.
	 */
	private final long refreshDelayMillis = 20000L;

	/**
	 * Absolute shift end time. The time picker, loadShiftTime and updateDisplay all read or write
	 * it.
	 */
	final Calendar shiftEndCalendar = Calendar.getInstance();
	/**
	 * 0 means nothing is chosen yet. onCreate fills it from the stored shift JSON and then from
	 * saved state, and saved state wins when present.
	 */
	int selectedVehicleId = 0;
	/**
	 * Defaults to 12 hours, which is 43200 seconds, until the fare config or the time picker sets
	 * it.
	 */
	int shiftDurationSeconds = 12 * 3600;
	/**
	 * Set by job-controller state 6 before the inspection list opens. onResume calls startShift
	 * while it is true, and startShift clears it.
	 */
	boolean pendingShiftStart = false;

	/**
	 * Non-null only while a start attempt waits on a pending block state. handleShiftResult treats
	 * its presence as that signal.
	 */
	private ProgressDialog processingDialog;
	private ProgressDialog startingDialog;

	private Handler handler = new Handler();
	private Runnable refreshRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			updateDisplay();
		}
	};

	private View.OnClickListener startClickListener;
	private View.OnClickListener noVehicleClickListener;

	public static ShiftFragment newInstance()
	{
		ShiftFragment fragment = new ShiftFragment();

		return fragment;
	}

	/**
	 * Nulls the field after dismissing, so repeated calls do nothing and showProcessing can open a
	 * fresh dialog later.
	 */
	private void dismissProcessing()
	{
		if (this.processingDialog != null)
		{
			this.processingDialog.dismiss();
			this.processingDialog = null;
		}
	}

	/**
	 * Same pattern as dismissProcessing, for the dialog shown while the shift starts.
	 */
	private void dismissStarting()
	{
		if (this.startingDialog != null)
		{
			this.startingDialog.dismiss();
			this.startingDialog = null;
		}
	}

	/**
	 * Returns early when no start attempt is waiting. A non-blocking result replays the start
	 * through performClick, so it goes through whichever listener updateDisplay installed last.
	 */
	private void handleShiftResult(SessionManager.ShiftBlockState reason)
	{
		if (processingDialog == null)
			return;

        // When the block is still in force, shows the block state's message resource instead of
        // starting.
        if (reason.isBlocking())
        {
            showMessage(this.getResources().getString(reason.getMessageRes().intValue()));
        }
        else
        {
            startButton.performClick();
        }

        dismissProcessing();
	}

	// progress dialogs

	private void showProcessing()
	{
		// Opens at most one dialog. The dialog is indeterminate and cannot be cancelled, so only
		// dismissProcessing removes it.
		if (processingDialog == null)
			processingDialog = ProgressDialog.show(getActivity(), null, getString(R.string.Processing), true, false);
	}

	private void showStarting()
	{
		if (startingDialog == null)
			startingDialog = ProgressDialog.show(getActivity(), null, getString(R.string.starting_shift), true, false);
	}


	private static String twoDigits(int n)
	{
		// Zero-pads single digits for the HH:MM label: 7 becomes "07", and 12 stays "12".
		return (n >= 10) ? String.valueOf(n) : "0" + String.valueOf(n);
	}

	private void loadShiftTime()
	{
		SessionManager.SessionConfig session_config = this.driverApp.getSessionManager().getSessionConfig();

		// With a fare config whose end is later than server time, both duration and end come from
		// that config. An end 2.5 hours ahead gives 9000 seconds.
		if (session_config.fareConfig != null && session_config.fareConfig.end > SessionManager.serverTimeMillis())
		{
			shiftDurationSeconds = (int)((session_config.fareConfig.end - SessionManager.serverTimeMillis()) / 1000);
			shiftEndCalendar.setTimeInMillis(session_config.fareConfig.end);
		}
		else
		{
			// Without such a config, the current duration is clamped to 600–86400 seconds and the
			// end is set that far from device time. A duration of 300 becomes 600, ending ten
			// minutes from now.
			shiftDurationSeconds = shiftDurationSeconds < 600 ? 600 : shiftDurationSeconds > 86400 ? 86400 : shiftDurationSeconds;
			shiftEndCalendar.setTimeInMillis(System.currentTimeMillis() + (shiftDurationSeconds * 1000));
		}
	}

	@SuppressLint("NewApi")
	private void refreshVehicles()
	{
		// While the request state is 1, the old list is kept and only the spinner shows.
		boolean requesting = this.driverApp.getSessionManager().getRequestState() == 1;
		boolean empty;

		if (!requesting)
		{
			ArrayList<VehicleInfo> vehicle_infos = this.driverApp.getSessionManager().getVehicleInfos();

			// Rebuilds the rows from the session manager's current vehicle infos, then notifies
			// the adapter, which reads this same list.
			this.vehicles.clear();
			for (VehicleInfo vi : vehicle_infos)
			{
				this.vehicles.add(new VehicleRow(vi));
			}

			this.vehicleAdapter.notifyDataSetChanged();
		}

		empty = this.vehicles.size() == 0;

		try
		{
			// The spinner shows only while requesting, and the empty text only when idle with no
			// rows. The list shows only when idle and non-empty; otherwise it is INVISIBLE and
			// keeps its space.
			this.noVehiclesView.setVisibility(empty && !requesting ? View.VISIBLE : View.GONE);
			this.vehiclesProgressBar.setVisibility(requesting ? View.VISIBLE : View.GONE);
			this.vehiclesRecycler.setVisibility(requesting || empty ? View.INVISIBLE : View.VISIBLE);

			updateDisplay();
		}
		catch (NullPointerException e)
		{
			// The view fields stay null until onCreateView, so an event arriving earlier ends up
			// here and is only logged.
			e.printStackTrace();
		}
	}

	private void updateDisplay()
	{
		try
		{
			long end_millis = shiftEndCalendar.getTimeInMillis();
			long now_millis = System.currentTimeMillis();
			// Remaining time to the end, measured against device time and passed to the formatter
			// in seconds.
			long duration = end_millis - now_millis;

			SessionManager.SessionConfig session_config = this.driverApp.getSessionManager().getSessionConfig();
			String shift_name = (session_config.fareConfig != null) ? session_config.fareConfig.name : null;

			if (shift_name != null && shift_name.length() > 0)
			{
				// The fare config's name is shown only when it is non-empty; otherwise the label
				// is hidden.
				nameView.setText(session_config.fareConfig.name);
				nameView.setVisibility(View.VISIBLE);
			}
			else
			{
				nameView.setVisibility(View.GONE);
			}

			shiftEndsView.setText(twoDigits(shiftEndCalendar.get(Calendar.HOUR_OF_DAY)) + ":" + twoDigits(shiftEndCalendar.get(Calendar.MINUTE)));
			totalTimeView.setText(TimeFormats.formatDurationText((int)(duration / 1000)));

			// Selected vehicle and its driver, if any.

			VehicleInfo selected_vehicle = null;

			// Looks for the row whose vehicle id equals selectedVehicleId. With no match, the card
			// shows the "none" colour and hides the names.
			for (VehicleItem vehicleItem : vehicles)
			{
				if (vehicleItem instanceof VehicleRow && ((VehicleRow)vehicleItem).vehicle.vehicleId == selectedVehicleId)
					selected_vehicle = ((VehicleRow)vehicleItem).vehicle;
			}

			if (selected_vehicle != null)
			{
				selectionNameView.setVisibility(View.VISIBLE);
				selectionNameView.setText("#" + Integer.toString(selected_vehicle.number) + ", " + selected_vehicle.callsign);
				if (selected_vehicle.driver != null)
				{
					selectionDriverView.setVisibility(View.VISIBLE);
					selectionDriverView.setText(selected_vehicle.driver.firstName + " " + selected_vehicle.driver.lastName);
					selectionMaterial.setText(getString(R.string.fm_vehicle_taken));
					selectionCard.setCardBackgroundColor(getResources().getColor(R.color.vehicle_taken_color));
				}
				else
				{
					selectionDriverView.setVisibility(View.INVISIBLE);
					selectionMaterial.setText(getString(R.string.fm_vehicle_free));
					selectionCard.setCardBackgroundColor(getResources().getColor(R.color.vehicle_free_color));
				}
			}
			else
			{
				selectionMaterial.setText(getString(R.string.fm_vehicle_free));
				selectionNameView.setVisibility(View.INVISIBLE);
				selectionDriverView.setVisibility(View.INVISIBLE);
				selectionCard.setCardBackgroundColor(getResources().getColor(R.color.vehicle_none_color));
			}

			// Handle time to shift start; the start button only starts the shift once the start has passed.

			Shift cfg = session_config.fareConfig;
			// Without a fare config the start is 0, so any server time counts as passed.
			long start = (cfg != null) ? cfg.start : 0;
			long time = SessionManager.serverTimeMillis();
			boolean passed_start = time >= start;

			// Drops any queued refresh before deciding whether to post one, so at most one is
			// pending at a time.
			this.handler.removeCallbacks(this.refreshRunnable);

			if (!passed_start)
			{
				this.handler.postDelayed(this.refreshRunnable, refreshDelayMillis);

				// Seconds until the start. A gap of 90000 ms gives 90.
				int dt = (int)(start - time) / 1000;

				this.limitTextView.setText(TimeFormats.formatDurationText(dt));

				this.limitView.setVisibility(View.VISIBLE);
				// Clears the button label while the start still lies ahead.
				startButton.setText(null);
			}
			else
			{
				this.limitView.setVisibility(View.GONE);
				startButton.setText(R.string.Start_shift);
			}

			// The start listener is installed only when a vehicle is chosen and the start has
			// passed. Otherwise a tap runs noVehicleClickListener.
			if (selected_vehicle != null && passed_start)
				startButton.setOnClickListener(startClickListener);
			else
				startButton.setOnClickListener(noVehicleClickListener);
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Assumes the host activity is a MainActivity.
	 */
	void openInspectionList()
	{
		((MainActivity)getActivity()).showFragment(InspectionFragment.newInstance(), "InspectionListFragment");
	}

	// interface

	public void reload()
	{
		// Recomputes times, list and card. If the activity is resumed and the job controller's
		// driver status is 1, this screen is popped off the back stack.
		loadShiftTime();
		refreshVehicles();
		updateDisplay();

		if (MainActivity.isActivityResumed())
		{
			if (driverApp.getJobController().getDriverStatus() == 1)
				((MainActivity)getActivity()).popBackStack();
		}
	}

	public void showMessageRes(int resId)
	{
		this.showMessage(this.getResources().getString(resId));
	}

	public void showMessage(String message)
	{
		// A simple alert whose OK button only closes it.
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setMessage(message);
		dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface d, int which)
			{

			}
		});

		dialog.setIcon(android.R.drawable.ic_dialog_alert);
		dialog.show();
	}

	void startShift()
	{
		// Cleared first, so onResume does not retry again even when a later check returns early.
		pendingShiftStart = false;

		// The location tracker is reset before any check, so the reset happens even when the start
		// is then refused.
		driverApp.getLocationTracker().reset();

		VehicleInfo selected_vehicle = null;

		for (VehicleItem vehicleItem : vehicles)
		{
			if (vehicleItem instanceof VehicleRow && ((VehicleRow)vehicleItem).vehicle.vehicleId == selectedVehicleId)
				selected_vehicle = ((VehicleRow)vehicleItem).vehicle;
		}

		if (selected_vehicle == null)
			return;

		// The attempt ends when ConnectionVerifier's location check returns false.
		if (!ConnectionVerifier.verifyLocation(getActivity().getApplicationContext(), true))
			return;

		SessionManager.ShiftBlockState shiftAllowed = driverApp.getSessionManager().getShiftBlockState();

		// For a pending block, opens the processing dialog and waits. Event 13 then calls
		// handleShiftResult, which clicks start again once the block has cleared.
		if (shiftAllowed == SessionManager.ShiftBlockState.SHIFT_BLOCK_PENDING)
		{
			this.showProcessing();
			return;
		}
		else if (shiftAllowed.isBlocking())
		{
			this.showMessage(this.getResources().getString(shiftAllowed.getMessageRes().intValue()));
			return;
		}

		// Passes the vehicle id, the absolute end time and the session's current inspection.
		this.driverApp.getJobController().startTripWithInspection(selected_vehicle.vehicleId, shiftEndCalendar.getTimeInMillis(), this.driverApp.getSessionManager().getCurrentInspection());

		// Saves the vehicle id and the duration in seconds under "shift", so onCreate can
		// preselect the vehicle next time. A JSON failure is only logged.
		UserIdentity user = this.driverApp.getSessionManager().getSession();
		if (user != null)
		{
			try
			{
				JsonObject2 data = new JsonObject2();

				data.put("vid", selected_vehicle.vehicleId);
				data.put("time", shiftDurationSeconds);

				this.driverApp.getDispatchDatabase().saveUserJson(user.companyId, user.userId, "shift", data, System.currentTimeMillis());
			}
			catch (JsonException e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onStateChanged(int type, Object data)
	{
		// Types 1 and 2 close the starting dialog and reload. Type 3 only closes it, and 4 opens
		// it. Type 5 shows a string resource passed as an Integer. Type 6 marks a pending start
		// and opens the inspection list, and 7 starts the shift.
		switch (type)
		{
			case 1:
			case 2:
				this.dismissStarting();
				this.reload();
				break;
			case 3:
				this.dismissStarting();
				break;
			case 4:
				this.showStarting();
				break;
			case 5:
				if (data != null && (data instanceof Integer))
					this.showMessageRes((Integer)data);
				break;
			case 6:
				this.pendingShiftStart = true;
				this.openInspectionList();
				break;
			case 7:
				this.startShift();
				break;
		}
	}

	// base fragment methods

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		this.driverApp = (DriverApp)this.getActivity().getApplication();

		// Requests vehicles and stops any shift before the views exist. The results arrive later
		// through onEvent.
		this.driverApp.getSessionManager().requestVehicleInfos();
		this.driverApp.getSessionManager().stopShift();

		this.vehicleAdapter = new VehicleAdapter(this.vehicles);

		UserIdentity user = this.driverApp.getSessionManager().getSession();
		if (user != null)
		{
			AtomicLong last_fetch = new AtomicLong(0);
			JsonObject2 data = this.driverApp.getDispatchDatabase().loadUserJson(user.companyId, user.userId, "shift", last_fetch);
			if (data != null)
			{
				// Only the vid field is read back; without one, the current selection stays.
				selectedVehicleId = data.optInt("vid", selectedVehicleId);
			}
		}

		if (savedInstanceState != null)
		{
			this.pendingShiftStart = savedInstanceState.getBoolean("pending_shift_start", false);
			this.selectedVehicleId = savedInstanceState.getInt("picked_vehicle", this.selectedVehicleId);
		}

		// Both listeners registered here are removed in onDestroy.
		this.driverApp.getSessionManager().addListener(this);
		this.driverApp.getJobController().addListener(this);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_new_shift, container, false);

		// Installs the layout's toolbar as the action bar, which assumes an AppCompatActivity
		// host.
		Toolbar toolbar = (Toolbar)rootView.findViewById(R.id.cyridor_toolbar);
		((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
		ActionBar actionbar = ((AppCompatActivity)getActivity()).getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setDisplayShowTitleEnabled(true);
		actionbar.setTitle(R.string.Start_shift);

		this.shiftTimeView = rootView.findViewById(R.id.fragment_new_shift_view_shift_time);

		this.nameView = (TextView)rootView.findViewById(R.id.fragment_new_shift_text_view_name);
		this.shiftEndsView = (TextView)rootView.findViewById(R.id.fragment_new_shift_text_view_shift_ends);
		this.totalTimeView = (TextView)rootView.findViewById(R.id.fragment_new_shift_text_view_total_time);

		this.noVehiclesView = (TextView)rootView.findViewById(R.id.fragment_new_shift_text_view_no_vehicles);
		this.vehiclesProgressBar = (ProgressBar)rootView.findViewById(R.id.fragment_new_shift_progress_bar_vehicles);

		this.vehiclesRecycler = (RecyclerView)rootView.findViewById(R.id.fragment_new_shift_recycler_view_vehicles);
		this.vehiclesRecycler.addItemDecoration(new MarginDecoration(this.getActivity()));
		this.vehiclesRecycler.setHasFixedSize(true);
		// A zero change duration stops rows from animating when notifyDataSetChanged rebinds them.
		this.vehiclesRecycler.getItemAnimator().setChangeDuration(0);
		this.vehiclesRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
		this.vehiclesRecycler.setAdapter(this.vehicleAdapter);

		this.selectionCard = (CardView)rootView.findViewById(R.id.fragment_new_shift_card_view_selection);
		this.selectionMaterial = (TextMaterial)rootView.findViewById(R.id.fragment_new_shift_text_material_selection);
		this.selectionNameView = (TextView)rootView.findViewById(R.id.fragment_new_shift_text_view_selection_name);
		this.selectionDriverView = (TextView)rootView.findViewById(R.id.fragment_new_shift_text_view_selection_driver);

		this.limitView = rootView.findViewById(R.id.fragment_new_shift_view_limit);
		this.limitTextView = (TextView)rootView.findViewById(R.id.fragment_new_shift_text_view_limit);

		this.startButton = (Button)rootView.findViewById(R.id.fragment_new_shift_button_start_shift);

		this.shiftTimeView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Opens a 12-hour time picker seeded with the current end time. timeSetListener
				// applies the picked time.
				new TimePickerDialog(getActivity(), timeSetListener, shiftEndCalendar.get(Calendar.HOUR_OF_DAY), shiftEndCalendar.get(Calendar.MINUTE), false).show();
			}
		});

		this.startClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startShift();
			}
		};

		this.noVehicleClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SessionManager.SessionConfig cfg = driverApp.getSessionManager().getSessionConfig();
				// Checks the start time again itself. A snackbar appears only when the start has
				// passed and no listed vehicle matches the selection; before the start a tap does
				// nothing.
				long start = cfg != null && cfg.fareConfig != null ? cfg.fareConfig.start : 0;

				if (SessionManager.serverTimeMillis() >= start)
				{
					VehicleInfo selected_vehicle = null;

					for (VehicleItem vehicleItem : vehicles)
					{
						if (vehicleItem instanceof VehicleRow && ((VehicleRow)vehicleItem).vehicle.vehicleId == selectedVehicleId)
							selected_vehicle = ((VehicleRow)vehicleItem).vehicle;
					}

					if (selected_vehicle == null)
						Snackbar.make(rootView, R.string.Must_select_a_vehicle_from_the_list, 0).show();
				}
			}
		};

		// Starts with startShift, until the first updateDisplay installs the listener that fits
		// the current state.
		this.startButton.setOnClickListener(startClickListener);

		return rootView;
	}

	@Override
	public void onDestroy()
	{
		// Unregisters, cancels the queued refresh and closes both dialogs, so no callback reaches
		// the destroyed fragment.
		driverApp.getSessionManager().removeListener(this);
		driverApp.getJobController().removeListener(this);

		handler.removeCallbacks(refreshRunnable);

		dismissProcessing();
		dismissStarting();

		super.onDestroy();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		this.reload();

		// Retries a start that was deferred while the inspection list was open.
		if (this.pendingShiftStart)
		{
			this.startShift();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// These keys match the ones onCreate reads back.
		outState.putBoolean("pending_shift_start", this.pendingShiftStart);
		outState.putInt("picked_vehicle", this.selectedVehicleId);
		super.onSaveInstanceState(outState);
	}


	// event bus

	@Override
	public void onEvent(int type, Object data)
	{
		// Event 5 refreshes the vehicle list, 12 reloads the shift time, and 13 resolves a waiting
		// start.
		switch (type)
		{
			case 5:
					this.refreshVehicles();
				break;
			case 12:
				this.loadShiftTime();
				this.updateDisplay();
				break;
			case 13:
				SessionManager.ShiftBlockState res = driverApp.getSessionManager().getShiftBlockState();
				this.handleShiftResult(res);
				break;
		}
	}

	// adapter handling the vehicle list

	public abstract class VehicleItem
	{
		/**
		 * Returned through getItemViewType. onCreateViewHolder builds a holder only for type 0.
		 */
		protected int viewType;

		public VehicleItem(int viewType)
		{
			this.viewType = viewType;
		}

		public int getViewType()
		{
			return this.viewType;
		}

		public abstract void bind(RecyclerView.ViewHolder viewHolder);
	}

	public class VehicleRow extends VehicleItem
	{
		private VehicleInfo vehicle;

		public VehicleRow(VehicleInfo vehicle)
		{
			// Type 0 is the only type onCreateViewHolder inflates.
			super(0);
			this.vehicle = vehicle;
		}

		@Override
		public void bind(RecyclerView.ViewHolder viewHolder)
		{
			if (viewHolder instanceof VehicleHolder)
			{
				VehicleHolder holder = (VehicleHolder)viewHolder;
				holder.bindVehicle(this.vehicle);
				holder.itemView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// A tap only changes the selection and refreshes the summary card; the
						// list itself is not rebound.
						selectedVehicleId = vehicle.vehicleId;
						updateDisplay();
					}
				});
			}
		}
	}

	public class VehicleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
	{
		private ArrayList<VehicleItem> items;

		public VehicleAdapter(ArrayList<VehicleItem> items)
		{
			// Keeps the fragment's list by reference, so changes there appear after
			// notifyDataSetChanged.
			this.items = items;
		}

		@Override
		public int getItemCount()
		{
			return this.items.size();
		}

		@Override
		public int getItemViewType(int position)
		{
			return this.items.get(position).getViewType();
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
		{
			this.items.get(position).bind(holder);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			RecyclerView.ViewHolder holder;
			View view;

			// Any view type other than 0 falls through and returns null.
			holder = null;
			switch (viewType)
			{
				case 0: // vehicle
					view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_new_shift_item_vehicle, parent, false);
					holder = new VehicleHolder(view);
					break;
			}

			return holder;
		}
	}

	public class VehicleHolder extends RecyclerView.ViewHolder
	{
		public CardView cardView;
		public TextMaterial iconView;
		public TextView vehicleNameView;
		public TextView driverNameView;

		public VehicleHolder(View itemView)
		{
			super(itemView);
			this.cardView = (CardView)itemView.findViewById(R.id.fragment_new_shift_item_vehicle_card_view_background);
			this.iconView = (TextMaterial)itemView.findViewById(R.id.fragment_new_shift_item_vehicle_text_material_icon);
			this.vehicleNameView = (TextView)itemView.findViewById(R.id.fragment_new_shift_item_vehicle_text_view_name);
			this.driverNameView = (TextView)itemView.findViewById(R.id.fragment_new_shift_item_vehicle_text_view_driver);
		}

		public void bindVehicle(VehicleInfo vi)
		{
			// Skips binding when the fragment is detached, because getString and getResources need
			// an attached context.
			if (!isAdded())
				return;

			this.vehicleNameView.setText("#" + vi.number + ", " + vi.callsign);

			if (vi.driver != null)
			{
				this.driverNameView.setVisibility(View.VISIBLE);
				this.driverNameView.setText(vi.driver.firstName + " " + vi.driver.lastName);
				this.iconView.setText(getString(R.string.fm_vehicle_taken));
				this.cardView.setCardBackgroundColor(getResources().getColor(R.color.vehicle_taken_color));
			}
			else
			{
				this.driverNameView.setVisibility(View.INVISIBLE);
				this.iconView.setText(getString(R.string.fm_vehicle_free));
				this.cardView.setCardBackgroundColor(getResources().getColor(R.color.vehicle_free_color));
			}
		}
	}

	// utilities

	/**
	 * Margins around vehicle items, none below them
	 */

	public class MarginDecoration extends RecyclerView.ItemDecoration
	{
		private int margin;

		public MarginDecoration(Context context)
		{
			// The margin is read once, in pixels.
			margin = context.getResources().getDimensionPixelSize(R.dimen.fragment_new_shift_item_margin);
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
		{
			// Margins go on the left, top and right with none at the bottom, so each item's top
			// margin separates it from the one above.
			outRect.set(margin, margin, margin, 0);
		}
	}

	private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener()
	{
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute)
		{
			// Sets hour and minute on the existing date, then shifts by a day so the end falls
			// within the next 24 hours. At 22:00, picking 06:00 today lands in the past and
			// becomes 06:00 tomorrow.
			shiftEndCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
			shiftEndCalendar.set(Calendar.MINUTE, minute);

			long stime = shiftEndCalendar.getTimeInMillis();

			if (stime < System.currentTimeMillis())
			{
				shiftEndCalendar.setTimeInMillis(stime + 24 * 3600000L);
			}
			else if (stime > System.currentTimeMillis() + 24 * 3600000L)
			{
				shiftEndCalendar.setTimeInMillis(stime - 24 * 3600000L);
			}

			// The new duration in seconds, measured from device time. It replaces the value that
			// startShift later stores.
			shiftDurationSeconds = (int)(shiftEndCalendar.getTimeInMillis() - System.currentTimeMillis()) / 1000;

			updateDisplay();
		}
	};
}
