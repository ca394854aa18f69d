/*
 * A dialog fragment for choosing a day. newInstance puts the optional start time in the fragment
 * arguments. onCreateDialog reads it back to open the platform date picker, and onDateSet turns
 * the picked day into milliseconds for the listener. The listener lives only in a field, not in
 * the arguments, so the caller sets it with setListener, and a fragment the system recreates has
 * none until it is set again.
 */
package com.cyridor.driver.app.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * Lets the driver pick a date; the listener gets midnight of that day, local time, in
 * milliseconds. It opens on the given date, or on today when there is none.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    private static final String ARG_TIME_MILLIS = "time_millis";

    public interface OnDateSelectedListener {
        void onDateSelected(long timeMillis);
    }

    private OnDateSelectedListener listener;

    public static DatePickerFragment newInstance(Long timeMillis) {
        DatePickerFragment fragment = new DatePickerFragment();
        Bundle args = new Bundle();
        // A null time leaves the key out, so onCreateDialog opens the picker on the current date.
        if (timeMillis != null) {
            args.putLong(ARG_TIME_MILLIS, timeMillis);
        }
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        Bundle args = getArguments();
        if (args != null && args.containsKey(ARG_TIME_MILLIS)) {
            calendar.setTimeInMillis(args.getLong(ARG_TIME_MILLIS));
        }
        return new DatePickerDialog(requireActivity(), this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time of day and milliseconds, so set(year, month, day) gives
        // 00:00:00.000 of that day in the default time zone. The month is zero-based, as the
        // dialog passes it.
        calendar.clear();
        calendar.set(year, month, dayOfMonth);
        // Without a listener the chosen date is dropped.
        if (listener != null) {
            listener.onDateSelected(calendar.getTimeInMillis());
        }
    }
}
