/*
 * Shows a dialog listing the available tariffs and reports the driver's choice along with the
 * schedule description in force at the current server time. A caller first calls
 * setSelectedTariff, which stores the preselected tariff and shows the dialog. onShown then builds
 * a fresh adapter from the options with that preselection and wires the buttons. If OK is pressed
 * with no tariff chosen, the title flashes and the dialog stays open.
 */
package com.cyridor.driver.app.quanetro.activity.components;

import android.app.Activity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyridor.common.data.schedule.ScheduleStack;
import com.cyridor.common.data.tariff.Tariff;
import com.cyridor.common.data.tariff.TariffOptions;
import com.cyridor.dispatch.R;

import app.dialog.LayoutDialog;
import app.jobs.SessionManager;
import app.galvorio.TariffAdapter;

public class TariffSelectionAlertDialog extends LayoutDialog {

    public interface OnTariffSelectedListener {
        void onTariffSelected(Tariff tariff, ScheduleStack.ScheduleDescription scheduleDescription);
    }

    @BindView(R.id.cancelButton)
    TextView cancelButton;
    @BindView(R.id.tariffRecyclerView)
    RecyclerView tariffRecyclerView;
    @BindView(R.id.titleText)
    TextView titleText;
    @BindView(R.id.okButton)
    TextView okButton;
    private TariffAdapter tariffAdapter;
    private TariffOptions tariffOptions;
    /**
     * Called once after the dialog closes through OK, never on cancel.
     */
    private OnTariffSelectedListener listener;
    private Tariff selectedTariff;

    public TariffSelectionAlertDialog(Activity hostactivity, TariffOptions tariffOptions, OnTariffSelectedListener listener) {
        super(hostactivity, R.layout.alert_dialog_tariff_selection);

        this.tariffOptions = tariffOptions;
        this.listener = listener;
    }

    @Override
    protected void onViewInflated(View view) {
        ButterKnife.bind(this, view);
    }

    @Override
    protected void onDismissed() {
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onShown() {
        // A new adapter is built each time the dialog is shown, so the list always starts from the
        // stored preselection and not from an earlier choice.
        tariffAdapter = new TariffAdapter(this.getActivity());
        tariffAdapter.setTariffs(tariffOptions.tariffs);
        tariffAdapter.setTariff(selectedTariff);

        // Setting the change duration to zero redraws updated rows, such as a selection change,
        // without the default cross-fade.
        tariffRecyclerView.getItemAnimator().setChangeDuration(0);

        tariffRecyclerView.setAdapter(tariffAdapter);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        tariffRecyclerView.setLayoutManager(llm);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chosen tariff is read from the adapter, not from the preselection field, so
                // it reflects what the driver picked.
                Tariff selectedTariff = tariffAdapter.getTariff();

                if (tariffAdapter.getTariff() != null) {
                    // The dialog is dismissed before the listener runs, so the listener's work
                    // happens with the dialog already closed.
                    dismiss();


                    // The schedule description is looked up at server time, not device time, at
                    // the moment OK is pressed.
                    ScheduleStack.ScheduleDescription scheduleDescription = tariffOptions.schedules.getSceduleDescription(SessionManager.serverTimeMillis());
                    listener.onTariffSelected(selectedTariff, scheduleDescription);
                } else {
                    // animate give feedback to user
                    showErrorAnimation();
                }
            }
        });
    }

    /**
     * Cancels any running title animation, so repeated error flashes restart rather than overlap.
     */
    public void cancelAnimation() {
        if (titleText.getAnimation() != null) {
            titleText.getAnimation().cancel();
        }
    }

    public void showErrorAnimation() {
        cancelAnimation();

        // Fades the title from full to half opacity over 200 ms and reverses. A repeat count of 5
        // gives 6 runs, about 1200 ms in total, and the last run is a reverse, so it ends fully
        // opaque.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.5f);
        alphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        alphaAnimation.setDuration(200);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        alphaAnimation.setRepeatCount(5);

        titleText.startAnimation(alphaAnimation);
    }

    public void setSelectedTariff(Tariff tariff) {
        this.selectedTariff = tariff;

        // Showing the dialog triggers onShown, so the selection must be stored before this call.
        super.show();
    }
}
