/*
 * Displays a live breakdown of the running fare: the initial charge, the tariff and waiting rates,
 * the total, pause and paid wait times, the distances, and the moving, waiting and traffic
 * charges. The fragment takes the driver state hub from the application in onCreate and registers
 * with it as a listener each time a view is created. Every STATE_CHANGED event is posted to a
 * main-looper handler, which rebuilds all the text through refreshViews. Seven text fields are
 * filled by the view binder and the others by findViewById. Both sets are released in
 * onDestroyView, which also removes the listener.
 */
package com.cyridor.driver.app.quanetro.activity.components;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;

import app.throttle.TimeFormats;

import app.driverstate.DriverStateHub;

import app.payment2.FareView;

import meter.units.DistanceUnit;

import app.geo.UnitFormatter;

import app.pricing.RateDescriptor;

/**
 * Reads the hub's active fare view on each refresh and keeps no fare values of its own, so every
 * redraw shows the hub's current state.
 */
public class QuanetroStatusInfoFragment extends Fragment implements DriverStateHub.Listener {
    DriverApp driverApp;

    DriverStateHub quanetro;

    TextView initialChargeText;

    // Total Time
    TextView timeText;
    // Total Distance
    TextView distanceText;

    // Tariff Rate
    View tariffRateView;
    TextView tariffRateText;

    // Waiting Rate
    View waitingRateView;
    TextView waitingRateText;
    Button backButton;
    @BindView(R.id.fragment_quanetro_status_info_pause_time)
    TextView textPauseTime;
    @BindView(R.id.fragment_quanetro_status_info_wait_time)
    TextView textWaitTime;
    @BindView(R.id.fragment_quanetro_status_info_pause_distance)
    TextView textPauseDistance;
    @BindView(R.id.fragment_quanetro_status_info_distance_charge)
    TextView textDistanceCharge;
    @BindView(R.id.fragment_quanetro_status_info_wait_charge)
    TextView textWaitCharge;
    @BindView(R.id.fragment_quanetro_status_info_traffic_charge)
    TextView textTrafficCharge;
    @BindView(R.id.fragment_quanetro_status_info_waiting_distance)
    TextView textWaitingDistance;

    private Unbinder unbinder;

    Handler handler;

    /**
     * Events are posted to the main-looper handler, so refreshViews changes views on the UI thread
     * whatever thread delivers the event. Only STATE_CHANGED causes a redraw, and every other
     * event type is ignored.
     */
    @Override
    public void onStateEvent(final DriverStateHub.StateEvent event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                switch (event.getType()) {
                    case STATE_CHANGED: {
                        refreshViews();
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is created here, before onCreateView registers the listener, so onStateEvent
        // always has a handler to post to.
        handler = new Handler(Looper.getMainLooper());

        // The hub is fetched once from the application and kept for listener registration and for
        // reading the active fare view.
        driverApp = (DriverApp) getActivity().getApplicationContext();
        quanetro = driverApp.getDriverStateHub();
    }

    @Override
    public void onDestroy() {
        // Removes the listener a second time, after onDestroyView has already removed it, so no
        // callback reaches a destroyed fragment.
        quanetro.removeListener(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vm = inflater.inflate(R.layout.fragment_quanetro_status_info, container, false);
        // Binds the seven annotated fields only while no binding is held. Without this, a second
        // bind would replace the unbinder and the earlier one would never be released.
        if (unbinder == null) {
            unbinder = ButterKnife.bind(this, vm);
        }

        initialChargeText = (TextView) vm.findViewById(R.id.fragment_quanetro_status_info_initial_charge);

        // Total Time
        timeText = (TextView) vm.findViewById(R.id.fragment_quanetro_status_info_time);
        // Total Distance
        distanceText = (TextView) vm.findViewById(R.id.fragment_quanetro_status_info_distance);

        // Tariff Rate
        tariffRateView = vm.findViewById(R.id.fragment_quanetro_status_info_tariff_rate_view);
        tariffRateText = (TextView) vm.findViewById(R.id.fragment_quanetro_status_info_tariff_rate);

        // Waiting Rate
        waitingRateView = vm.findViewById(R.id.fragment_quanetro_status_info_waiting_rate_view);
        waitingRateText = (TextView) vm.findViewById(R.id.fragment_quanetro_status_info_waiting_rate);


        backButton = (Button) vm.findViewById(R.id.fragment_quanetro_status_info_button_back);

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The back button behaves like the system back key for the host activity.
                getActivity().onBackPressed();
            }
        });

        // Registered for each created view; removed again in onDestroyView and onDestroy.
        quanetro.addListener(this);

        // Fills the views at once instead of waiting for the first state event.
        refreshViews();

        return vm;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Stops redraws for a view that is being torn down. The fragment registers again when the
        // next view is created.
        driverApp.getDriverStateHub().removeListener(this);
        if (unbinder != null) {
            unbinder.unbind();
            // allow the views to be bound again when the view is recreated
            unbinder = null;
        }
        super.onDestroyView();
    }

    public void refreshViews() {
        // Every value starts empty, so when there is no initialized fare view all rows are blanked
        // and both rate rows end up hidden.
        String initialChargeStr = "";
        String totalTime = "";
        String pauseTime = "";
        String waitTime = "";
        String totalDistanceText = "";
        String pauseDistance = "";
        String distanceCharge = "";
        String incTrafficCharge = "";
        String waitCharge = "";
        String waitingDistance = "";
        String rateStr = "";
        String waitingStr = "";


        final FareView fareView = quanetro.getActiveView();
        if (fareView != null && fareView.isInitialized()) {
            final RateDescriptor rateDescriptor = fareView.getRules();
            initialChargeStr = rateDescriptor.getInitialDescription();
            // The distance rate text is built around the localized "for" string taken from the app
            // resources.
            rateStr = rateDescriptor.getDistanceDescription(driverApp.getString(R.string._for));
            waitingStr = rateDescriptor.getWaitDescription();

            // Divides the raw time values by 1000 using integer division, so any remainder is
            // dropped: 65999 becomes 65 seconds before formatting as hours, minutes and seconds.
            long totalTimeSeconds = fareView.getTotalTime() / 1000;
            totalTime = TimeFormats.formatHourMinuteSecond((int) totalTimeSeconds);

            long pauseTimeSeconds = fareView.getPauseTime() / 1000;
            pauseTime = TimeFormats.formatHourMinuteSecond((int) pauseTimeSeconds);

            long waitTimeSeconds = fareView.getPaidWaitTime() / 1000;
            waitTime = TimeFormats.formatHourMinuteSecond((int) waitTimeSeconds);

            // Values below 100 in the target unit keep one decimal and larger values are rounded
            // to whole numbers. For example, a converted 12.34 shows as "12.3" and 250.6 shows as
            // "251", each followed by the unit symbol.
            UnitFormatter.Formatter distanceFormat = new UnitFormatter.Formatter() {
                @Override
                public String format(double value, DistanceUnit unit) {
                    double converted = unit.toUnit(value);
                    return converted < 100.0 ? String.format("%.1f %s", converted, unit.getSymbol()) : String.format("%.0f %s", converted, unit.getSymbol());
                }
            };

            // The total, pause and waiting distances all pass through the same formatter, so they
            // share one rounding rule.
            totalDistanceText = UnitFormatter.formatDistanceWith(fareView.getRunDistanceKm(), UnitFormatter.DistancePreference.LONGEST, distanceFormat);

            pauseDistance = UnitFormatter.formatDistanceWith(fareView.getPauseDistanceKm(), UnitFormatter.DistancePreference.LONGEST, distanceFormat);

            // Divides each fare amount by 1000.0 and prints it with two decimals after the
            // currency, so 12500 appears as the currency followed by "12.50". String.format uses
            // the default locale, which decides the decimal separator.
            distanceCharge = String.format("%s %.2f", fareView.getCurrency(), fareView.getMovingFare() / 1000.0);

            waitCharge = String.format("%s %.2f", fareView.getCurrency(), fareView.getWaitFare() / 1000.0);

            incTrafficCharge = String.format("%s %.2f", fareView.getCurrency(), fareView.getTrafficFare() / 1000.0);

            waitingDistance = UnitFormatter.formatDistanceWith(fareView.getWaitDistanceKm(), UnitFormatter.DistancePreference.LONGEST, distanceFormat);
        }

        // A NullPointerException stops the update without any error. This can happen when a posted
        // refresh runs after unbind has nulled the bound fields. Views set before that point keep
        // their new text.
        try {
            initialChargeText.setText(initialChargeStr);

            timeText.setText(totalTime);
            textPauseTime.setText(pauseTime);
            textWaitTime.setText(waitTime);

            textDistanceCharge.setText(distanceCharge);
            textWaitCharge.setText(waitCharge);
            textTrafficCharge.setText(incTrafficCharge);

            textWaitingDistance.setText(waitingDistance);
            distanceText.setText(totalDistanceText);
            textPauseDistance.setText(pauseDistance);

            tariffRateText.setText(rateStr);
            waitingRateText.setText(waitingStr);

            // A row with blank rate text is hidden and shown again once its text is available.
            if (rateStr.trim().length() == 0) {
                tariffRateView.setVisibility(View.GONE);
            } else {
                tariffRateView.setVisibility(View.VISIBLE);
            }

            if (waitingStr.trim().length() == 0) {
                waitingRateView.setVisibility(View.GONE);
            } else {
                waitingRateView.setVisibility(View.VISIBLE);
            }
        } catch (final NullPointerException e) {
        }
    }
}
