/*
 * Lists every shift the app's shift trace manager holds and opens a detail screen for the one
 * tapped. The fragment listens to the manager's load state, and each notification, plus one forced
 * call in onCreateView, runs refresh, which acts only when the state differs from the last one
 * applied. On READY, refresh rebuilds the shared shifts list that ShiftAdapter reads. updateViews
 * then chooses between the progress bar, the no-shifts text and the list, using the loaded flag to
 * fade the list in just once per ready period. A report button leads to a separate screen when the
 * session config enables it.
 */
package app.shift;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.throttle.TimeFormats;
import app.geo.UnitFormatter;
import app.jobs.ShiftTraceManager;

import com.cyridor.common.data.workshift.VehicleShiftTrace;
import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.app.activity.MainActivity;
import com.cyridor.driver.app.fragment.SendDriverReportFragment;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Displays a list of shifts that the driver has worked.  The following data is shown for each shift:
 *
 *  - shift id
 *  - start time
 *  - end time
 *  - time waited
 *  - distance driven
 *  - jobs accepted
 *  - jobs declined
 *  - jobs that the driver didn't show to
 *
 * Tapping a shift opens its details.
 */
public class ShiftHistoryFragment extends Fragment implements ShiftTraceManager.LoadStateListener
{
	/**
	 * Called by a shift row when tapped; refresh supplies a listener per shift that opens that
	 * shift's detail screen.
	 */
	public interface ShiftClickListener
	{
		void onShiftClick();
	}

	/**
	 * Corresponds to a driver's shift.
	 */
	public abstract class ListItem
	{
		protected int viewType;

		public int getViewType()
		{
			return this.viewType;
		}

		public ListItem(int viewType)
		{
			this.viewType = viewType;
		}

		public abstract void bind(final RecyclerView.ViewHolder holder);
	}

	/**
	 * Row for one shift, always view type 0, paired with a ShiftViewHolder.
	 */
	public class ShiftItem extends ListItem
	{
		protected ShiftClickListener listener;

		protected VehicleShiftTrace trace;

		public ShiftItem(VehicleShiftTrace trace, ShiftClickListener listener)
		{
			super(0);
			this.listener = listener;
            this.trace = trace;
		}

		public void bind(final RecyclerView.ViewHolder holder)
		{
			if (holder instanceof ShiftViewHolder)
			{
				final ShiftViewHolder shiftViewHolder = (ShiftViewHolder) holder;
				// The click handler is set on every bind because the holder is reused for other
				// shifts, and the handler must call this row's listener.
				shiftViewHolder.itemView.setOnClickListener( new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						listener.onShiftClick();
					}
				});

				shiftViewHolder.shiftIdText.setText(Integer.toString(trace.shift_info.id));
				// Start and end are multiplied by 1000 before formatting.
				shiftViewHolder.startTimeText.setText(TimeFormats.formatTimestamp(trace.shift_info.time.start * 1000L));
				shiftViewHolder.endTimeText.setText(TimeFormats.formatTimestamp(trace.shift_info.time.end * 1000L));

                shiftViewHolder.waitedText.setText(TimeFormats.formatHoursMinutesShort(trace.shift_info.stats.driving.wait_time));
				shiftViewHolder.distanceText.setText(UnitFormatter.formatDistance(trace.shift_info.stats.driving.distance));
				shiftViewHolder.acceptsText.setText(Integer.toString(trace.shift_info.stats.jobs.accept));
				shiftViewHolder.declinesText.setText(Integer.toString(trace.shift_info.stats.jobs.decline));
				shiftViewHolder.noShowsText.setText(Integer.toString(trace.shift_info.stats.jobs.no_show));
			}
		}
	}

	/**
	 * Looks up the item views once when the holder is created, so bind only sets text.
	 */
	public class ShiftViewHolder extends RecyclerView.ViewHolder
	{
		public TextView shiftIdText;
		public TextView startTimeText;
		public TextView endTimeText;
		public TextView waitedText;
		public TextView distanceText;
		public TextView acceptsText;
		public TextView declinesText;
		public TextView noShowsText;

		public ShiftViewHolder(View itemView)
		{
			super(itemView);

			shiftIdText = (TextView)itemView.findViewById(R.id.fragment_shift_history_item_text_view_shift_id);
			startTimeText = (TextView)itemView.findViewById(R.id.fragment_shift_history_item_text_view_start_time);
			endTimeText = (TextView)itemView.findViewById(R.id.fragment_shift_history_item_text_view_end_time);
			waitedText = (TextView)itemView.findViewById(R.id.fragment_shift_history_item_text_view_time_waited);
			distanceText = (TextView)itemView.findViewById(R.id.fragment_shift_history_item_text_view_distance_driven);
			acceptsText = (TextView)itemView.findViewById(R.id.fragment_shift_history_item_text_view_accepts);
			declinesText = (TextView)itemView.findViewById(R.id.fragment_shift_history_item_text_view_declines);
			noShowsText = (TextView)itemView.findViewById(R.id.fragment_shift_history_item_text_view_no_shows);
		}
	}

	/**
	 * Margin on left, top and right but not below, so rows in a column are one margin apart.
	 */
	public class MarginDecoration extends RecyclerView.ItemDecoration
	{
		private int margin;

		public MarginDecoration(final Context context)
		{
			margin = context.getResources().getDimensionPixelSize(R.dimen.fragment_shift_history_item_margin);
		}

		@Override
		public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state)
		{
			outRect.set(margin, margin, margin, 0);
		}
	}

	/**
	 * Holds the fragment's shifts list itself, so refresh changes rows by editing that list and
	 * calling notifyDataSetChanged.
	 */
	public class ShiftAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
	{
		private ArrayList<ListItem> items;

		public ShiftAdapter(ArrayList<ListItem> items)
		{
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
			// Only view type 0, the type every ShiftItem uses, gets a holder.
			switch (viewType)
			{
				case 0:
				{
					return new ShiftViewHolder( LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shift_history_shift, parent, false));
				}

				default:
					return null;
			}
		}
	}

	private ShiftAdapter adapter;

	private DriverApp driverApp;

	private RecyclerView recyclerView;
	private ProgressBar progressBar;
	private TextView noShiftsText;
	private Button sendReportButton;

	/**
	 * Backing list for ShiftAdapter, rebuilt by refresh each time the state becomes READY.
	 */
	private ArrayList<ListItem> shifts = new ArrayList<ListItem>();
	/**
	 * True once the list has faded in for the current ready period; every other outcome of
	 * updateViews clears it.
	 */
	private boolean loaded = false;
	/**
	 * The last state refresh applied; refresh compares against it to skip repeated notifications.
	 */
	private ShiftTraceManager.LoadState loadState = ShiftTraceManager.LoadState.LOADING;

	public static ShiftHistoryFragment newInstance()
	{
		return new ShiftHistoryFragment();
	}

	/**
	 * Reads the manager's current state rather than a passed-in value, so the listener and
	 * onCreateView can both call it. When the state is new and READY, the list is rebuilt from the
	 * manager's traces in reverse order, and for any new state the views are updated. A repeat of
	 * the stored state does nothing.
	 */
	private void refresh()
	{
		ShiftTraceManager.LoadState newLoadState = driverApp.getShiftTraceManager().getLoadState();

		if (loadState != newLoadState)
		{
			if (newLoadState == ShiftTraceManager.LoadState.READY)
			{
				shifts.clear();
				for (final VehicleShiftTrace shiftRecord : driverApp.getShiftTraceManager().getShiftTraces())
				{
					// Each listener captures its own shiftRecord, and opening the detail adds a
					// back stack entry so Back returns to this list; this requires the host
					// activity to be a MainActivity.
					shifts.add(new ShiftItem(shiftRecord, new ShiftClickListener()
					{
						@Override
						public void onShiftClick()
						{
							((MainActivity) getActivity()).replaceFragmentWithBackStack(R.id.fragment_container, ShiftDetailFragment.newInstance(shiftRecord), "ShiftHistoryItemFragment");
                        }
					}));
				}
				Collections.reverse(shifts);
				adapter.notifyDataSetChanged();
			}
			loadState = newLoadState;
			updateViews(newLoadState);
		}
	}

	@SuppressLint("NewApi")
	private void updateViews(ShiftTraceManager.LoadState loadState)
	{
		noShiftsText.setVisibility(loadState != ShiftTraceManager.LoadState.LOADING && shifts.size() == 0  ? View.VISIBLE : View.GONE);
		progressBar.setVisibility(loadState == ShiftTraceManager.LoadState.LOADING ? View.VISIBLE : View.GONE);

		if (shifts.size() > 0	&& 	loadState == ShiftTraceManager.LoadState.READY)
		{
			if (loaded == false)
			{
				loaded = true;
				recyclerView.animate().cancel();
				recyclerView.setVisibility(View.VISIBLE);
				// A null listener drops the hide-on-end listener a previous fade-out left on the
				// view's animator, which would otherwise hide the list when this fade-in ends.
				recyclerView.animate().setInterpolator(new DecelerateInterpolator()).translationY(0).setDuration(200).alpha(1).setListener(null);
            }
		}
		else
		{
			loaded = false;
			recyclerView.animate().cancel();
			// Fades out while sliding 50 pixels down and turns INVISIBLE only at the end, keeping
			// the list's space in the layout.
			recyclerView.animate().setInterpolator(new AccelerateInterpolator()).translationY(50).setDuration(200).alpha(0).setListener(new Animator.AnimatorListener()
			{
				@Override
				public void onAnimationEnd(Animator animation)
				{
					recyclerView.setVisibility(View.INVISIBLE);
				}

				@Override
				public void onAnimationCancel(Animator animation)
				{}

				@Override
				public void onAnimationRepeat(Animator animation)
				{}

				@Override
				public void onAnimationStart(Animator animation)
				{}
			});
		}
	}

//Lifecycle

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);
		// Requires the host activity's application to be a DriverApp.
		driverApp = (DriverApp)getActivity().getApplication();
		// Created once per fragment instance and set on each new RecyclerView in onCreateView, so
		// the rows survive view recreation.
		adapter = new ShiftAdapter(shifts);
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		View view = inflater.inflate( R.layout.fragment_shift_history, container, false );

		Toolbar toolbar = (Toolbar) view.findViewById(R.id.cyridor_toolbar);
		((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
		ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(R.string.Shift_History);

		recyclerView = (RecyclerView)view.findViewById(R.id.fragment_shift_history_recycler_view_shifts);
		recyclerView.addItemDecoration(new MarginDecoration(getActivity()));
		recyclerView.setHasFixedSize(true);
		recyclerView.getItemAnimator().setChangeDuration(0);
		// Two-column grid with one cell per shift on large screens, a vertical list otherwise.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
		{
			GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
			layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
			{
				@Override
				public int getSpanSize(int i)
				{
					return 1;
				}
			});
			recyclerView.setLayoutManager(layoutManager);
		}
		else
		{
			LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
			recyclerView.setLayoutManager(layoutManager);
		}
		recyclerView.setAdapter(adapter);

		progressBar = (ProgressBar)view.findViewById(R.id.fragment_shift_history_progress_bar_shifts);
		noShiftsText = (TextView)view.findViewById(R.id.fragment_shift_history_text_view_no_shifts);

		noShiftsText = (TextView)view.findViewById(R.id.fragment_shift_history_text_view_no_shifts);

		sendReportButton = (Button)view.findViewById(R.id.fragment_shift_history_button_send_report);
		// Shown only when the session config has emailReports set; tapping it opens the report
		// screen with a back stack entry.
		sendReportButton.setVisibility( driverApp.getSessionManager().getSessionConfig().emailReports ? View.VISIBLE : View.GONE );
		sendReportButton.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Fragment newFragment = SendDriverReportFragment.newInstance();
				((MainActivity) getActivity()).replaceFragmentWithBackStack( R.id.fragment_container, newFragment, "ShiftHistoryFragment" );
			}
		});

		// Only a list not yet faded in is put into the hidden start state that matches the end of
		// a fade-out; when loaded is already true the new list keeps its inflated state and
		// updateViews skips the fade-in.
		if (loaded == false)
		{
			recyclerView.setAlpha(0);
			recyclerView.setTranslationY(50);
			recyclerView.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			noShiftsText.setVisibility(View.GONE);
		}

		// Registered here and removed in onDestroy.
		driverApp.getShiftTraceManager().addListener(this);
		// Called right away so that a state reached before the listener was added still gets
		// applied. The views are new, so no state has been applied to them yet.
		loadState = null;
		refresh();

		return view;
	}

	@Override
	public void onDestroy()
	{
		// Unregisters so the manager stops calling refresh on this fragment.
		driverApp.getShiftTraceManager().removeListener(this);
		super.onDestroy();
	}

//ShiftTraceManager.LoadStateListener

	@Override
	public void onLoadStateChanged(ShiftTraceManager.LoadState state)
	{
		// Delegates to refresh, which ignores the state passed here and reads the manager's state
		// itself.
		refresh();
	}
}
