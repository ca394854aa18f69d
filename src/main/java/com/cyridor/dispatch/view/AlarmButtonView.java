/*
 * A button that shows one of two child views: one for a pending alarm, whose tap sends the alarm,
 * and one without, whose long press creates an alarm. The whole view shows only while the
 * AlarmController reports it is connected. setController registers the view as a listener, and
 * every controller event re-runs updateVisibility. Until a controller is set, the view does
 * nothing.
 */
package com.cyridor.dispatch.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.cyridor.dispatch.R;

import app.jobs.AlarmController;
import app.dispatch3.DriverAssignment;

public class AlarmButtonView extends FrameLayout implements AlarmController.AlarmListener {

    View alarmOnView;
    View alarmOffView;
    AlarmController alarmController;



    public AlarmButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.view_alarm_button, this);

        // In the layout editor, the views are not looked up and no listeners are set.
        if (isInEditMode()) {
            return;
        }

        alarmOnView = findViewById(R.id.view_alarm_on);
        alarmOffView = findViewById(R.id.view_alarm_off);

        alarmOnView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if( alarmController != null ){
                    alarmController.sendAlarm();
                }
            }
        });


        alarmOffView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if( alarmController != null ){
                        alarmController.createAlarm();
                }

                // Returning false leaves the long press unconsumed after the alarm is created.
                return false;
            }
        });

        // Both children start hidden. updateVisibility shows one of them once a controller is set.
        alarmOnView.setVisibility(View.GONE);
        alarmOffView.setVisibility( View.GONE);
    }

    private void updateVisibility(){
        boolean pendingAlarm = false;
        boolean connected = false;

        // With no controller, connected stays false, so the whole view is GONE and the child views
        // keep their current visibility.
        if( alarmController != null ){
            DriverAssignment ds = alarmController.findPendingAlarm();
            connected = alarmController.isConnected();
            // Pending means the controller returns an assignment with status 1.
            pendingAlarm = ds != null &&ds.status == 1;
            alarmOnView.setVisibility( pendingAlarm ? VISIBLE : GONE);
            alarmOffView.setVisibility( pendingAlarm ? GONE : VISIBLE);
        }

        setVisibility( connected ? VISIBLE : GONE);

    }

    @Override
    public void onEvent(int event, Object data) {
        updateVisibility();
    }

    /**
     * The controller must not be null, since the listener is added at once. The view refreshes
     * straight away instead of waiting for the first event.
     */
    public void setController(AlarmController controller){
        alarmController = controller;
        alarmController.addListener(this);

        updateVisibility();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if( alarmController != null ){
            // Unregisters so the controller stops calling this view after it leaves the window.
            alarmController.removeListener(this);
        }

    }

    @SuppressLint("NewApi")
    public AlarmButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
