/*
 * Shows one past shift: its summary figures in fixed text views, a timeline, and a list of the
 * jobs worked in it. Only the shift id travels in the arguments, and onCreate resolves the trace
 * through the app's shift trace manager. onCreateView builds the views and calls populate, which
 * fills the summary and asks the manager to load the shift's jobs. The load callback refills the
 * shared jobs list that JobAdapter reads directly. It then switches the list from its loading look
 * to its ready look and feeds pickup and dropoff times to the timeline, while each JobItem binds
 * one job into a recycled JobViewHolder.
 */
package app.shift;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dispatch3.HailedJob;
import app.format.Money;
import app.geo.UnitFormatter;
import app.jobs.ShiftTraceManager;
import app.money.MoneyFormat;
import app.throttle.TimeFormats;

import com.cyridor.common.data.workshift.VehicleShiftTrace;
import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.app.view.ShiftTimeline;
import com.cyridor.driver.payment.PaymentTypeResolver;

import java.util.ArrayList;
import java.util.Collections;

public class ShiftDetailFragment extends Fragment
{
	/**
	 * Corresponds to a driver's job.
	 */
	public abstract class JobListItem
	{
		protected int viewType;

		public int getViewType()
		{
			return this.viewType;
		}

		public JobListItem(int viewType)
		{
			this.viewType = viewType;
		}

		public abstract void bind(final RecyclerView.ViewHolder holder);
	}

	/**
	 * Maps a job status code to a string resource: codes 1 to 4 each get their own text, and every
	 * other value, 0 and negatives included, falls back to the inactive text, so 3 gives
	 * job_state_pob and 7 gives job_state_inactive.
	 */
	public static int jobStateText( int jobState )
	{
		int id = R.string.job_state_inactive;
		switch ( jobState )
		{
			case 1: 	id = R.string.job_state_callout;	break;
			case 2:	id = R.string.job_state_waiting;	break;
			case 3:		id = R.string.job_state_pob;		break;
			case 4:	id = R.string.job_state_delivered;	break;
		}
		return id;
	}

	public interface JobClickListener
	{
	}

	/**
	 * Row for one job, always of view type 0, the only type JobAdapter builds a holder for.
	 */
	public class JobItem extends JobListItem
	{
		protected JobClickListener listener;

		protected HailedJob job;

		public JobItem(HailedJob job, JobClickListener listener)
		{
			super(0);
			this.listener = listener;
			this.job = job;
		}

		public void bind(final RecyclerView.ViewHolder holder)
		{
			// Holders of any other class are left untouched.
			if (holder instanceof JobViewHolder)
			{
				final JobViewHolder jobViewHolder = (JobViewHolder) holder;

				// RecyclerView reuses holders, so the phone text and call view are reset here
				// rather than left to the layout's initial state.
				jobViewHolder.passengerPhoneText.setText(null);
				jobViewHolder.passengerPhoneText.setVisibility(View.GONE);
				jobViewHolder.callPassengerView.setVisibility(View.GONE);
				jobViewHolder.bookingNumberText.setText("#" + Long.toString(job.jobId));

				// The time shown is the first nonzero of pickup, scheduled, start and close time,
				// and the title names which one it is; a job with pickup 0 and a scheduled time
				// shows the scheduled time under Booked_time.
				long bookedTime = 0;
				if( job.stopTimes.pickup != 0 )
				{
					jobViewHolder.bookedTimeTitleText.setText( R.string.Time_picked_up );
					bookedTime = job.stopTimes.pickup;
				}
				else if( job.scheduledTime != 0 )
				{
					jobViewHolder.bookedTimeTitleText.setText( R.string.Booked_time );
					bookedTime = job.scheduledTime;
				}
				else if( job.stopTimes.start != 0 )
				{
					jobViewHolder.bookedTimeTitleText.setText( R.string.Time_started );
					bookedTime = job.stopTimes.start;
				}
				else if( job.stopTimes.close != 0 )
				{
					jobViewHolder.bookedTimeTitleText.setText( R.string.Time_closed );
					bookedTime = job.stopTimes.close;
				}

				// When every source is 0, bookedTime stays 0 and Unknown is shown instead of a
				// formatted time.
				if(bookedTime > 0)
				{
					jobViewHolder.bookedTimeText.setText(TimeFormats.formatTimestamp(bookedTime));
				}
				else
				{
					jobViewHolder.bookedTimeText.setText(R.string.Unknown);
				}

				jobViewHolder.statusText.setText( jobStateText(job.state.status) );

				try
				{
					Log.d( "TEST", job.getExtra().getData().toString( 5 ) );
				}
				catch( Exception e )
				{
					e.printStackTrace();
				}

				jobViewHolder.pickUpText.setText(job.route.fromText);

				// Without coordinates for the drop-off point the destination is shown as None,
				// even if toText holds text.
				if (job.route.to.hasCoordinates()==true) //has dropoff
				{
					jobViewHolder.destinationText.setText(job.route.toText);
				}
				else
				{
					jobViewHolder.destinationText.setText(R.string.None);
				}

				// Names are shortened to the first word plus the initial of the second: "Ab Cd"
				// becomes "Ab C.", while a one-letter second word as in "Ab C" leaves just "Ab",
				// and words after the second are dropped. A single-word name equal to unknown in
				// any letter case shows the localized Unknown string.
				if(job.client != null && job.client.name.length() > 0)
				{
					String[] names = job.client.name.split(" ");
					if(names.length > 1)
					{
						jobViewHolder.passengerNameText.setText(names[0] + ((names[1].length() > 1) ? (" " + names[1].substring(0, 1) + ".") : ""));
					}
					else
					{
                        if (job.client.name.equalsIgnoreCase( "unknown" )) jobViewHolder.passengerNameText.setText( R.string.Unknown );
                        else jobViewHolder.passengerNameText.setText(job.client.name);
                    }
				}
				else
				{
					jobViewHolder.passengerNameText.setText(R.string.Unknown);
				}

				// Cleared first so a recycled holder never keeps the previous job's amount when
				// this job shows none.
				jobViewHolder.totalAmountText.setText(null);

				// the price is only shown when the company does not have feature flag 32768 set
				if( driverApp.getSessionManager().getSessionConfig().hasFlag( 32768 ) == false )
				{
					if( job.assignment != null )
					{
						// A zero paid amount leaves the field empty.
						if( job.assignment.paidAmount != 0 )
						{
							String price = Money.formatFloat( job.assignment.paidAmount );
							// If looking up or applying the currency formatter throws, the plain
							// Money.formatFloat text is kept and shown.
							try
							{
								price = MoneyFormat.findFormatter( PaymentTypeResolver.getCurrency( driverApp ) ).format( price );
							}
							catch( Throwable e )
							{

							}
								jobViewHolder.totalAmountText.setText(price);
						}
					}
				}
			}
		}
	}

	/**
	 * Looks up each view of item_shift_history_job once, when the holder is created, so bind only
	 * sets text and visibility.
	 */
	public class JobViewHolder extends RecyclerView.ViewHolder
	{
		private TextView bookingNumberText;
		private TextView bookedTimeTitleText;
		private TextView bookedTimeText;
		private TextView totalAmountText;
		private TextView statusText;
		private TextView pickUpText;
		private TextView destinationText;
		private TextView passengerNameText;
		private TextView passengerPhoneText;
		private View callPassengerView;

		public JobViewHolder(View itemView)
		{
			super(itemView);

			bookingNumberText = (TextView)itemView.findViewById(R.id.fragment_job_history_item_text_view_booking_number);
			bookedTimeTitleText = (TextView)itemView.findViewById(R.id.fragment_job_history_item_text_view_booked_time_title);
			bookedTimeText = (TextView)itemView.findViewById(R.id.fragment_job_history_item_text_view_booked_time);
			totalAmountText = (TextView) itemView.findViewById(R.id.fragment_job_history_item_text_view_total_amount);
			statusText = (TextView)itemView.findViewById(R.id.fragment_job_history_item_text_view_status);
			pickUpText = (TextView)itemView.findViewById(R.id.fragment_job_history_item_text_view_pick_up_location);
			destinationText = (TextView)itemView.findViewById(R.id.fragment_job_history_item_text_view_destination_location);
			passengerNameText = (TextView)itemView.findViewById(R.id.fragment_job_history_item_text_view_passenger_name);
			passengerPhoneText = (TextView)itemView.findViewById(R.id.fragment_job_history_item_text_view_passenger_phone_number);
			callPassengerView = (View)itemView.findViewById(R.id.fragment_job_history_item_view_call_passenger);
		}
	}

	/**
	 * Gives each row the margin on its left, top and right but none below, so two rows in a column
	 * are separated by a single margin, the lower row's top.
	 */
	public class JobSpacingDecoration extends RecyclerView.ItemDecoration
	{
		private int margin;

		public JobSpacingDecoration(final Context context)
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
	 * The adapter keeps the list it is given, which is the fragment's own jobs list, so the load
	 * callback changes the rows by editing that list and then calling notifyDataSetChanged.
	 */
	public class JobAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
	{
		private ArrayList<JobListItem> items;

		public JobAdapter(ArrayList<JobListItem> items)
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
			// Only view type 0 is built, matching the type every JobItem uses.
			switch (viewType)
			{
				case 0:
				{
					return new JobViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shift_history_job, parent, false));
				}

				default:
					return null;
			}
		}
	}

	public enum LoadState
	{
		LOADING, READY
	}

	private JobAdapter adapter;

	private DriverApp driverApp;

	private RecyclerView jobsRecycler;
	private ProgressBar progressBar;
	private TextView noJobsText;
	private ActionBar actionBar;

	/**
	 * These views are assigned in onCreateView and written by populate.
	 */
	public ShiftTimeline timeline;
	public TextView startTimeText;
	public TextView endTimeText;
	public TextView waitedText;
	public TextView distanceText;
	public TextView acceptsText;
	public TextView declinesText;
	public TextView noShowsText;
	
	/**
	 * Found by shift id in onCreate; populate and updateTimeline both skip their work while it is
	 * null.
	 */
	private VehicleShiftTrace trace = null;
	/**
	 * Backing list for JobAdapter; the load callback refills it and updateTimeline reads it.
	 */
	private ArrayList<JobListItem> jobs = new ArrayList<JobListItem>();

	private ShiftTraceManager.LoadState loadState = ShiftTraceManager.LoadState.LOADING;
	
	/**
	 * Only the shift id goes into the arguments; the trace itself is looked up again by that id in
	 * onCreate.
	 */
	public static ShiftDetailFragment newInstance(VehicleShiftTrace trace)
	{
		ShiftDetailFragment fragment = new ShiftDetailFragment();
		Bundle args = new Bundle();
		args.putInt("shift_id", trace.shift_info.id );
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Needs the views from onCreateView, since it writes to the text views and action bar and
	 * calls updateViews.
	 */
	private void populate()
	{
		if(trace!=null)
		{
			actionBar.setTitle(getString(R.string.Shift) + " " + trace.shift_info.id);
			// Shift start and end are multiplied by 1000 before formatting, while job stop times
			// are passed to formatTimestamp as stored.
			startTimeText.setText(TimeFormats.formatTimestamp(trace.shift_info.time.start * 1000L));
			endTimeText.setText(TimeFormats.formatTimestamp(trace.shift_info.time.end * 1000L));
			waitedText.setText(TimeFormats.formatHoursMinutesShort(trace.shift_info.stats.driving.wait_time));
			distanceText.setText(UnitFormatter.formatDistance(trace.shift_info.stats.driving.distance));
			acceptsText.setText(Integer.toString(trace.shift_info.stats.jobs.accept));
			declinesText.setText(Integer.toString(trace.shift_info.stats.jobs.decline));
			noShowsText.setText(Integer.toString(trace.shift_info.stats.jobs.no_show));

			// loadJobs takes a callback and returns a flag: true puts the screen into the loading
			// state until the callback runs, false shows the ready state at once with whatever
			// jobs are already listed.
			if( driverApp.getShiftTraceManager().loadJobs( trace, new ShiftTraceManager.ShiftJobsCallback()
			{
				@Override
				public void onJobsLoaded(boolean success, ArrayList<HailedJob> shiftjobs )
				{
					// The list is cleared whether or not the load succeeded, so a failed load
					// leaves it empty and updateViews then shows the no-jobs text.
					jobs.clear();
					if (success == true)
					{
						for (final HailedJob shiftjob : shiftjobs)
						{
							jobs.add(new JobItem(shiftjob, new JobClickListener()
							{

							}));
						}
						// Rows are shown in the reverse of the order the manager delivered them.
						Collections.reverse(jobs);
					}

					// The adapter is notified before updateViews so the rows exist when the list
					// fades in.
					adapter.notifyDataSetChanged();

					updateViews( LoadState.READY );
					updateTimeline();
				}
			} ) )
			{
				updateViews( LoadState.LOADING );
			}
			else
			{
				updateViews( LoadState.READY );
			}
		}
		else
		{
			updateViews( LoadState.READY );
		}
	}

	/**
	 * Gives the timeline the shift's start and end together with a flat list of pickup and dropoff
	 * pairs. Only jobs with both times above 0 are included, so the list length is always even:
	 * jobs with times (10, 20) and (30, 0) yield [10, 20].
	 */
	private void updateTimeline()
	{
		if (this.trace == null)
		{
			return;
		}
		ArrayList<Long> jobTimes = new ArrayList<Long>();
		for( JobListItem item : jobs )
		{
			// Every row added by the load callback is a JobItem, so this cast holds for the list
			// as filled here.
			JobItem listItem = (JobItem) item;
			Long p = listItem.job.stopTimes.pickup;
			Long d = listItem.job.stopTimes.dropoff;
			if (p > 0 && d > 0) {
				jobTimes.add(p);
				jobTimes.add(d);
			}
		}
		this.timeline.setTimestamps(this.trace.shift_info.time.start, this.trace.shift_info.time.end, jobTimes);
	}
	
	@SuppressLint("NewApi")
	private void updateViews(LoadState loadState)
	{
		noJobsText.setVisibility(loadState != LoadState.LOADING && jobs.size() == 0  ? View.VISIBLE : View.GONE);
		progressBar.setVisibility(loadState == LoadState.LOADING ? View.VISIBLE : View.GONE);

		if (jobs.size() > 0	&& 	loadState == LoadState.READY)
		{
			// Cancelling a running fade-out ends it, and its end hides the list, so the list is
			// made visible only after the cancel.
			jobsRecycler.animate().cancel();
			jobsRecycler.setVisibility(View.VISIBLE);
			// Setting the listener to null removes the hide-on-end listener left by a previous
			// fade-out, since the view's animator keeps its listener between animations; otherwise
			// the end of this fade-in would hide the list.
			jobsRecycler.animate().setInterpolator(new DecelerateInterpolator()).translationY(0).setDuration(200).alpha(1).setListener(null);
		}
		else
		{
			jobsRecycler.animate().cancel();
			// Fades the list out while sliding it down 50 pixels, and only at the end turns it
			// INVISIBLE, which keeps its space in the layout.
			jobsRecycler.animate().setInterpolator(new AccelerateInterpolator()).translationY(50).setDuration(200).alpha(0).setListener(new Animator.AnimatorListener()
			{
				@Override
				public void onAnimationEnd(Animator animation)
				{
					jobsRecycler.setVisibility(View.INVISIBLE);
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

// Lifecycle

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);
		
		// Requires the host activity's application to be a DriverApp.
		this.driverApp = (DriverApp)this.getActivity().getApplication();
		
		adapter = new JobAdapter( jobs );
		
		// Arguments are expected to come from newInstance; getInt returns 0 if the key is absent.
		Bundle args = (Bundle) this.getArguments();
		int shift_id = args.getInt( "shift_id" );
		
		this.trace = this.driverApp.getShiftTraceManager().findShiftTrace( shift_id );
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		View view = inflater.inflate( R.layout.fragment_shift_history_item, container, false );

		Toolbar toolbar = (Toolbar) view.findViewById(R.id.cyridor_toolbar);
		((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
		actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(getString(R.string.Shift));

		timeline = (ShiftTimeline) view.findViewById(R.id.fragment_shift_history_item_shift_timeline_balls);

		startTimeText = (TextView)view.findViewById(R.id.fragment_shift_history_item_text_view_start_time);
		endTimeText = (TextView)view.findViewById(R.id.fragment_shift_history_item_text_view_end_time);
		waitedText = (TextView)view.findViewById(R.id.fragment_shift_history_item_text_view_time_waited);
		distanceText = (TextView)view.findViewById(R.id.fragment_shift_history_item_text_view_distance_driven);
		acceptsText = (TextView)view.findViewById(R.id.fragment_shift_history_item_text_view_accepts);
		declinesText = (TextView)view.findViewById(R.id.fragment_shift_history_item_text_view_declines);
		noShowsText = (TextView)view.findViewById(R.id.fragment_shift_history_item_text_view_no_shows);

		jobsRecycler = (RecyclerView)view.findViewById(R.id.fragment_shift_history_item_recycler_view_jobs);
		jobsRecycler.addItemDecoration(new JobSpacingDecoration(getActivity()));
		jobsRecycler.setHasFixedSize(true);
		jobsRecycler.getItemAnimator().setChangeDuration(0);
		
		// Large screens get a two-column grid where every job takes one cell; other sizes get a
		// single vertical list.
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
			jobsRecycler.setLayoutManager(layoutManager);
		}
		else
		{
			LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
			jobsRecycler.setLayoutManager(layoutManager);
		}
		jobsRecycler.setAdapter(adapter);
		
		progressBar = (ProgressBar)view.findViewById(R.id.fragment_shift_history_item_progress_bar_jobs);
		noJobsText = (TextView)view.findViewById(R.id.fragment_shift_history_item_text_view_no_jobs);
	
		// These values match where the fade-out leaves the list, so the first fade-in in
		// updateViews starts from there.
		jobsRecycler.setAlpha(0);
		jobsRecycler.setTranslationY(50);
		jobsRecycler.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		noJobsText.setVisibility(View.GONE);
		
		// Runs after every view above has been found, since populate and updateViews write to
		// them.
		populate();

		// The listener stays registered, so the timeline is refreshed on every layout pass,
		// including the first one once the timeline has a size.
		timeline.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				updateTimeline();
			}
		});
		
		return view;
	}
}
