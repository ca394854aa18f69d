/*
 * Lets the user pick a bus line from a spinner and shows that line's scheduled runs. reloadRuns
 * rebuilds the spinner from the bus manager's route lines, keeping their line ids in stopIndices,
 * and then calls updateSelectedRun. updateSelectedRun finds the selected line's trip day and
 * timetable and hands them to buildRuns, which fills the run list. setTaskManager must be called
 * before the view is made visible or a line is picked, since both paths read taskManager.
 */
package com.cyridor.dispatch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.cyridor.dispatch.R;

import app.throttle.TimeFormats;

import app.adapter.FensaVexAdapter;

import app.jobs.BusManager;

import app.trips.RouteLines;

import fensavex.ServiceSchedule;
import fensavex.TripDate;
import fensavex.TripRecord;

import java.util.ArrayList;

public class SelectFensaVexView extends FrameLayout implements BusManager.BusListener {
    Spinner lineSpinner;
	ListView runList;

    FensaVexAdapter runAdapter;
    BusManager taskManager;
    /**
     * Holds the line id for each spinner position, in title order, and lines with no BusLine are
     * left out of both lists.
     */
    ArrayList<Integer> stopIndices = new ArrayList<Integer>();

	public SelectFensaVexView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SelectFensaVexView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		inflate(context, R.layout.view_select_bus_run, this);
		if (isInEditMode())
			return;

		// Line spinner
        lineSpinner = (Spinner) findViewById(R.id.act_select_busjob_line);

        lineSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				updateSelectedRun();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
        });
        
        // Run list
		runList = (ListView) findViewById(R.id.view_select_br_runlist);
        runAdapter = new FensaVexAdapter(context);

        runList.setAdapter(runAdapter);
	}

    public FensaVexAdapter.FensaVexEntry getRun(int idx) {
    	return runAdapter.getEntry(idx);
    }

	@Override
	public void onChange(int status) {
		reloadRuns();
	}

    public void updateSelectedRun() {
    	RouteLines newRuns = taskManager.getRuns();

    	// Clear first
    	runAdapter.setEntries(new ArrayList<FensaVexAdapter.FensaVexEntry>());

    	if (newRuns == null)
    		return;

		// getSelectedItemPosition returns -1 when nothing is selected, and clamping to 0 then
		// takes the first line if one exists.
		int selectedIdx = Math.max(0, lineSpinner.getSelectedItemPosition());

		if (selectedIdx < stopIndices.size()) {
			int lineId = stopIndices.get(selectedIdx);
			RouteLines.Line2 l = newRuns.findLine(lineId);
			if (l != null)
			{
				TripDate ds = l.days.get(newRuns.frequency);
				if (ds != null)
				{
					ServiceSchedule st = taskManager.getTimetable(ds.tripTypeId);
					if (st != null)
					{
						buildRuns(st, ds, l.runs);
					}
				}
			}

		}

		// The listener is notified even when a failed lookup above left the list empty.
		if (listener != null) {
			listener.onSelectionChanged();
		}
    }
    
    public interface Listener
    {
    	public void onSelectionChanged();
    }
    
    Listener listener;

    public void reloadRuns()
    {
    	RouteLines newRuns = taskManager.getRuns();

        if (newRuns == null)
        	return;

        ArrayList<String> titles = new ArrayList<String>();

        stopIndices.clear();

        for (RouteLines.Line2 l : newRuns.lines)
        {
            BusManager.BusLine rs = taskManager.getBusLine(l.lineId);

            if (rs == null){
            	continue;
            }

            // Line number 12 with name "Central" gives the title "#12 Central".
            titles.add("#" + rs.lineNumber + " " + rs.lineName);

            stopIndices.add(rs.lineId);
        }


        // The previous position survives the reload and is clamped to the new list, so position 4
        // with 3 lines becomes 2; with no lines the min gives -1 and the max raises it to 0.
        int initialIndex = Math.max(0, lineSpinner.getSelectedItemPosition());

        ArrayAdapter<String> lineAdapter = new ArrayAdapter<String>(getContext(), R.layout.item_bus_spinner, titles);

        lineSpinner.setAdapter(lineAdapter);

        lineSpinner.setSelection(Math.max(0, Math.min(stopIndices.size() - 1, initialIndex)));

        updateSelectedRun();
    }
    
    public void buildRuns(ServiceSchedule tt, TripDate ds, ArrayList<TripRecord> records) {
        ArrayList<FensaVexAdapter.FensaVexEntry> newEntries = new ArrayList<FensaVexAdapter.FensaVexEntry>();

        // Without a day table the run list ends up empty.
        ServiceSchedule.DayTable dt = tt.getDayTable(ds.dti);

        if (dt != null) {
            // One entry is made per start time, including starts with no record. A record matches
            // start i when its dateSi is i, its date equals the trip date's and its totalCount is
            // positive, and when several match the last one wins.
            for (int i = 0; i < dt.starts.size(); i++) {
                TripRecord tr = null;

                for (TripRecord record : records) {
                    if (i == record.dateSi && record.date == ds.date && record.totalCount > 0) {
                        tr = record;
                    }
                }
                FensaVexAdapter.FensaVexEntry e = new FensaVexAdapter.FensaVexEntry(tr,
                		TimeFormats.formatHourMinute(dt.starts.get(i) / 1000));
                newEntries.add(e);
            }
        }
        runAdapter.setEntries(newEntries);
    }

	public void setTaskManager(BusManager tm) {
		taskManager = tm;
	}

	public void setOnRunClickListener(AdapterView.OnItemClickListener listener) {
		runList.setOnItemClickListener(listener);
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (taskManager != null) {
			// Same remove-then-add pattern as FensaVexView: the view listens only while visible and
			// reloads on becoming visible.
			taskManager.removeListener(this);
			if (visibility == VISIBLE)
			{
				taskManager.addListener(this);
				reloadRuns();
			}
		}
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}
}
