/*
 * Runs a one-screen cashier flow: the fare is settled first, then payments are collected until the
 * balance is covered. init sets the layout, looks up the views and fixes the amount labels. It
 * needs to run before begin and refresh, because both use the views it stores. refresh sets which
 * buttons show. When the payment stage changes, refresh puts a number pad or an add-payment
 * fragment in the lower frame, or applies the fare straight away. applyTotal rewrites the fare to
 * the chosen total, starts the voucher and e-ticket checks, and moves the stage to
 * RECEIVING_PAYMENT. The lastStage field makes sure fragments are swapped only when the stage
 * actually changes.
 */
package com.cyridor.driver.payment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyridor.common.data.job.fare.Fare;
import com.cyridor.common.data.job.fare.FareComponent;
import com.cyridor.common.data.job.fare.FareComponentTypes;
import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.payment.data.CashierPaymentState;

import app.dialog.ClickableChoiceDialog;
import app.payment.FareComponentHolder;
import app.payment.cashier.AddPaymentFragment;
import app.payment.cashier.NumberPadFragment;
import app.money.MoneyFormat;
import payment.ClientPayment;

/**
 * Does its work through getApp, getActivity and getPayment from CashierPaymentHandler, and takes
 * no stage decisions of its own beyond the ones made in refresh and applyTotal.
 */
public class CashierFastPresenter extends CashierPaymentHandler {
    private FrameLayout belowFragmentFrame;
    private FrameLayout overlayFrame;

    private View costButtonsView;
    private View paymentButtonsView;

    private TextView jobIdView;

    private Button cancelButton;
    private Button commenceButton;

    private Button backButton;
    private Button skipButton;

    /**
     * The fragment most recently placed in the lower frame; the commence button only acts while
     * this is a NumberPadFragment.
     */
    private Fragment currentFragment;
    /**
     * Taken from the intent extras, or built from the fare in init; refresh uses them as number
     * pad labels when there is no waiting component.
     */
    private String originalTitle;
    private String originalSubtitle;

    /**
     * Starts as null, so the first refresh always counts as a stage change and places a fragment.
     */
    private CashierPaymentState.CashierPaymentStage lastStage = null;

    /**
     * The last trip_flat or trip_meter component that has an editor is taken as the trip, and the
     * last extra_wait with an editor as the wait charge. The fare is expected to hold at least one
     * such trip component, since its holder is read without a null check.
     */
    private boolean canCommence() {
        FareComponentHolder tripcomponent = null;
        FareComponentHolder tripextra = null;
        for (FareComponent comp : getPayment().getFare().comps) {
            FareComponentTypes compType = FareComponentTypes.getForId(comp.id);
            if (compType == FareComponentTypes.trip_flat || compType == FareComponentTypes.trip_meter) {
                FareComponentHolder holder = getPayment().getEditorForType(compType);
                if (holder != null) {
                    tripcomponent = holder;
                }
            } else if (compType == FareComponentTypes.extra_wait) {
                FareComponentHolder holder = getPayment().getEditorForType(compType);
                if (holder != null) {
                    tripextra = holder;
                }
            }
        }

        // Sums the VAT-inclusive subtotals, with a missing wait charge counted as 0; a 15000 trip
        // plus a 2500 wait gives 17500.
        long total_costs = tripcomponent.getSubtotalWithVat() + (tripextra != null ? tripextra.getSubtotalWithVat() : 0);
        boolean fixedfare = tripcomponent.getTemplate().fixed;

        // An editable fare always allows entry. A fixed fare allows it only when its cost is 0 and
        // the company may not pay zero: a fixed 12000 gives false, while a fixed 0 with
        // canPayZeroCompany false gives true.
        return !fixedfare || (total_costs == 0 && !getPayment().canPayZeroCompany());
    }

    /**
     * When the total differs from the fare's sum, the fare is cut down to its trip components and
     * the total is put on the last one. The voucher and e-ticket checks then run, and the stage
     * advances.
     */
    private void applyTotal(long total) {
        long sumTotal = Fare.getSum(getPayment().getFare()).tot;
        // With a sum of 17500 and a chosen total of 20000, any wait component is dropped and the
        // trip is set to 20000; an equal total leaves the fare untouched.
        if (total != sumTotal) {
            // keep only the trip components; the last one found takes the new total
            FareComponentHolder tripHolder = null;
            // An index loop is used because components are removed while walking; i only moves on
            // past a kept component, so the one that slides into a removed slot is checked next.
            int i = 0;
            while (i < getPayment().getFare().comps.size()) {
                FareComponentTypes type = FareComponentTypes.getForId(getPayment().getFare().comps.get(i).id);
                FareComponentHolder holder;
                if (type == FareComponentTypes.trip_flat || type == FareComponentTypes.trip_meter) {
                    if ((holder = getPayment().getEditorForType(type)) != null) {
                        tripHolder = holder;
                        i++;
                        continue;
                    }
                }
                // Also removes trip components that have no editor, not just the extras.
                getPayment().getFare().comps.remove(i);
            }
            // tripHolder comes from the loop above, so the fare must still contain an editable
            // trip component here.
            tripHolder.setAmount(total);
        }

        // Progress ids 0 and 1 keep the voucher and e-ticket dialogs apart, so each callback
        // dismisses only its own dialog.
        getApp().getPaymentManager().checkVouchers(new CashierPaymentManager.PaymentCallbacks() {
            @Override
            public void onStarted() {
                getActivity().showProgress(0, getApp().getString(R.string._alert_progress_promo_code_title), getApp().getString(R.string._alert_progress_promo_code_message));
            }

            @Override
            public void onSuccess() {
                getActivity().dismissProgress(0);
                // E-tickets are checked only after the voucher check succeeds; a voucher failure
                // shows an error and skips them.
                getApp().getPaymentManager().checkETickets(new CashierPaymentManager.PaymentCallbacks() {
                    @Override
                    public void onStarted() {
                        getActivity().showProgress(1, getApp().getString(R.string._alert_progress_eticket_title), getApp().getString(R.string._alert_progress_eticket_message));
                    }

                    @Override
                    public void onSuccess() {
                        getActivity().dismissProgress(1);
                    }

                    @Override
                    public void onFailure(String title, String message) {
                        getActivity().dismissProgress(1);
                        getActivity().showErrorDialog(title, message);
                    }
                }, getPayment());
            }

            @Override
            public void onFailure(String title, String message) {
                getActivity().dismissProgress(0);
                getActivity().showErrorDialog(title, message);
            }
        }, getPayment());

        // Runs as soon as checkVouchers returns; it does not wait for either callback, whatever
        // their outcome.
        getPayment().updateStage(CashierPaymentState.CashierPaymentStage.RECEIVING_PAYMENT);
    }

    @Override
    public void requestAmount(long default_amount, String original_title, String original_subtitle, final CashierPaymentActivity.AmountListener amountListener) {
        // The number pad goes into the overlay frame, so the fragment in the lower frame stays in
        // place underneath it.
        getActivity().showNumpad(default_amount, original_title, original_subtitle, amountListener, R.id.act_payment_cashier_fast_frame_layout_fragment_overlay);
    }

    @Override
    public void addFragment(Fragment frag, String tag) {
        // Extra fragments from the handler also go into the overlay frame; currentFragment is not
        // changed.
        getActivity().showFragment(frag, tag, R.id.act_payment_cashier_fast_frame_layout_fragment_overlay);
    }

    @Override
    public void prepare() {

    }

    /**
     * Only attaches click listeners; the buttons must already be assigned by init.
     */
    @Override
    public void begin() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen without calling finishPayment.
                getActivity().finish();
            }
        });

        commenceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a number pad can confirm. Its amount arrives as a double and is passed on
                // to applyTotal.
                if (currentFragment != null) {
                    if (currentFragment instanceof NumberPadFragment) {
                        ((NumberPadFragment) currentFragment).confirmAmount(new NumberPadFragment.AmountListener() {
                            @Override
                            public void onAmountChosen(double d) {
                                // Amounts are kept in thousandths, so 12.5 becomes 12500, rounded
                                // to the nearest thousandth.
                                applyTotal(Math.round(d * 1000));
                            }
                        });
                    }
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first press removes every entry whose type is not selectable. Only a press
                // that removes nothing sends the stage back to CALCULATING_COST, so clearing such
                // entries takes one press and going back takes another.
                boolean hadNotAvailablePaymentOption = false;
                int i = 0;
                while (i < getPayment().getPaymentEntries().size()) {
                    if (!PaymentTypeResolver.isSelectableType(getPayment().getPaymentEntries().get(i).type)) {
                        // the entry is removed, so the same index is checked again
                        getPayment().removePaymentEntry(getPayment().getPaymentEntries().get(i));
                        hadNotAvailablePaymentOption = true;
                        continue;
                    }
                    i++;
                }

                if (!hadNotAvailablePaymentOption) {
                    getPayment().updateStage(CashierPaymentState.CashierPaymentStage.CALCULATING_COST);
                }
            }
        });
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation first. finishPayment is then called with true, and the
                // screen closes only if it returns true.
                new ClickableChoiceDialog(getActivity(), R.string._dialog_cancel_payment_title, R.string._dialog_cancel_payment_message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getApp().getPaymentManager().finishPayment(getPayment().getJobId(), getPayment().getClientId(), true)) {
                            getActivity().finish();
                        }
                    }
                }).show();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When that request comes back cancelled, a fresh AddPaymentFragment replaces whatever is
        // in the lower frame and becomes currentFragment.
        if (requestCode == 1235) {
            if (resultCode == Activity.RESULT_CANCELED) {
                AddPaymentFragment apf = AddPaymentFragment.newInstance(getPayment().getJobId(), getPayment().getClientId(), false);
                getActivity().replaceFragment(apf, "CashierPayAddPaymentFragment", R.id.act_payment_cashier_fast_frame_layout_fragment_below);
                this.currentFragment = apf;
            }
        }
    }

    @Override
    public void refresh() {
        // Back is shown under the same rule that lets the fare be edited, so a fixed nonzero fare
        // gets no back button.
        backButton.setVisibility(canCommence() ? View.VISIBLE : View.GONE);
        jobIdView.setText("#" + getPayment().getJobId());

        // Exactly one of the cost and payment button groups is visible in those two stages, and
        // neither is visible in any other stage.
        costButtonsView.setVisibility(getPayment().getStage() == CashierPaymentState.CashierPaymentStage.CALCULATING_COST ? View.VISIBLE : View.GONE);
        paymentButtonsView.setVisibility(getPayment().getStage() == CashierPaymentState.CashierPaymentStage.RECEIVING_PAYMENT ? View.VISIBLE : View.GONE);

        boolean cashSupported = false;
        boolean unavailableSupported = false;

        // Any item of type -1 shows skip and any other type shows commence, so both can be visible
        // at once.
        for (PaymentTypeResolver.PaymentTypeItem type : getPayment().getPaymentTypes(true)) {
            if (type.type == -1) unavailableSupported = true;
            else cashSupported = true;
        }

        skipButton.setVisibility(unavailableSupported ? View.VISIBLE : View.GONE);
        commenceButton.setVisibility(cashSupported ? View.VISIBLE : View.GONE);

        // Fragments are swapped only on a stage change, so repeated refreshes in one stage keep
        // the current fragment and its input.
        if (lastStage != getPayment().getStage()) {
            lastStage = getPayment().getStage();
            if (getPayment().getStage() == CashierPaymentState.CashierPaymentStage.CALCULATING_COST) {
                FareComponentHolder tripcomponent = null;
                FareComponentHolder tripextra = null;
                for (FareComponent comp : getPayment().getFare().comps) {
                    FareComponentTypes compType = FareComponentTypes.getForId(comp.id);
                    if (compType == FareComponentTypes.trip_flat || compType == FareComponentTypes.trip_meter) {
                        FareComponentHolder holder = getPayment().getEditorForType(compType);
                        if (holder != null) {
                            tripcomponent = holder;
                        }
                    } else if (compType == FareComponentTypes.extra_wait) {
                        FareComponentHolder holder = getPayment().getEditorForType(compType);
                        if (holder != null) {
                            tripextra = holder;
                        }
                    }
                }

                long total_costs = tripcomponent.getSubtotalWithVat() + (tripextra != null ? tripextra.getSubtotalWithVat() : 0);
                // An editable fare opens the number pad with the computed total as default.
                // Otherwise the fare's whole sum is applied at once, which keeps all its
                // components and moves the stage to RECEIVING_PAYMENT.
                if (canCommence()) {
                    NumberPadFragment numpad;
                    // With a wait charge, the labels are rebuilt from the current components: the
                    // trip line is prefixed with "~ " for a metered fare, followed by a separate
                    // wait line.
                    if (tripextra != null) {
                        FareComponentTypes compType = FareComponentTypes.getForId(tripcomponent.getComponent().id);
                        numpad = NumberPadFragment.newInstance(total_costs, getPayment().canPayZeroCompany(), getApp().getString(compType == FareComponentTypes.trip_flat ? R.string.flat_rate : R.string.taxameter),
                                (compType == FareComponentTypes.trip_flat ? "" : "~ ") + MoneyFormat.formatTwo(tripcomponent.getSubtotalWithVat()) +
                                        "\n+ " + getActivity().getString(R.string.Wait) + " " + MoneyFormat.formatTwo(tripextra.getSubtotalWithVat()), false);
                    } else {
                        // Without a wait charge, the labels fixed in init are reused.
                        numpad = NumberPadFragment.newInstance(total_costs, getPayment().canPayZeroCompany(), originalTitle, originalSubtitle, false);
                    }

                    getActivity().replaceFragment(numpad, "CashierNumpadFragment", R.id.act_payment_cashier_fast_frame_layout_fragment_below);
                    this.currentFragment = numpad;

                } else {
                    // The fare's own sum is passed, so the total never differs and every component
                    // is kept; only the checks and the move to RECEIVING_PAYMENT take place.
                    applyTotal(Fare.getSum(getPayment().getFare()).tot);
                }

            } else if (getPayment().getStage() == CashierPaymentState.CashierPaymentStage.RECEIVING_PAYMENT) {
                AddPaymentFragment apf = AddPaymentFragment.newInstance(getPayment().getJobId(), getPayment().getClientId(), false);
                getActivity().replaceFragment(apf, "CashierPayAddPaymentFragment", R.id.act_payment_cashier_fast_frame_layout_fragment_below);
                this.currentFragment = apf;
            }
        }

        // Finishes on its own once the balance due is 0 or below and at least one payment entry
        // exists. finishPayment gets false here, unlike the skip path, and the screen closes only
        // if it returns true.
        if (getPayment().getBalanceDue() <= 0 && getPayment().getPaymentEntries().size() > 0) {
            if (getApp().getPaymentManager().finishPayment(getPayment().getJobId(), getPayment().getClientId(), false)) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void init(DriverApp app, CashierPaymentActivity activity, ClientPayment payment) {
        // Base setup comes first; everything below reads through getActivity, getPayment or
        // getApp.
        super.init(app, activity, payment);

        activity.setContentView(R.layout.activity_fast_cashier_payment);
        jobIdView = (TextView) activity.findViewById(R.id.act_payment_cashier_fast_text_view_job_id);
        cancelButton = (Button) activity.findViewById(R.id.act_payment_cashier_fast_button_cancel);
        commenceButton = (Button) activity.findViewById(R.id.act_payment_cashier_fast_button_commence);

        belowFragmentFrame = (FrameLayout) activity.findViewById(R.id.act_payment_cashier_fast_frame_layout_fragment_below);
        overlayFrame = (FrameLayout) activity.findViewById(R.id.act_payment_cashier_fast_frame_layout_fragment_overlay);

        costButtonsView = activity.findViewById(R.id.act_payment_cashier_fast_view_buttons_cost);
        paymentButtonsView = activity.findViewById(R.id.act_payment_cashier_fast_view_buttons_payment);

        backButton = (Button) activity.findViewById(R.id.act_payment_cashier_fast_button_back);
        skipButton = (Button) activity.findViewById(R.id.act_payment_cashier_fast_button_skip);

        // When both extras are present, the labels from an earlier init are reused unchanged. The
        // fallback below is built only when the title is missing.
        this.originalTitle = getActivity().getIntent().getStringExtra("original_title");
        this.originalSubtitle = getActivity().getIntent().getStringExtra("original_subtitle");

        if (originalTitle == null) {
            //extract components
            FareComponentHolder tripcomponent = null;
            FareComponentHolder tripextra = null;
            for (FareComponent comp : getPayment().getFare().comps) {
                FareComponentTypes compType = FareComponentTypes.getForId(comp.id);
                if (compType == FareComponentTypes.trip_flat || compType == FareComponentTypes.trip_meter) {
                    FareComponentHolder holder = getPayment().getEditorForType(compType);
                    if (holder != null) {
                        tripcomponent = holder;
                    }
                } else if (compType == FareComponentTypes.extra_wait) {
                    FareComponentHolder holder = getPayment().getEditorForType(compType);
                    if (holder != null) {
                        tripextra = holder;
                    }
                }
            }

            // The trip component found by the loop must exist here. Its type picks the flat-rate
            // or taximeter title, and the subtitle gets a wait line only when a wait charge is
            // present.
            FareComponentTypes compType = FareComponentTypes.getForId(tripcomponent.getComponent().id);
            originalTitle = getApp().getString(compType == FareComponentTypes.trip_flat ? R.string.flat_rate : R.string.taxameter);
            originalSubtitle = (compType == FareComponentTypes.trip_flat ? "" : "~ ") + MoneyFormat.formatTwo(tripcomponent.getSubtotalWithVat()) +
                    (tripextra != null ? "\n+ " + getActivity().getString(R.string.Wait) + " " + MoneyFormat.formatTwo(tripextra.getSubtotalWithVat()) : "");

        }

        // Written back to the intent, so a later init on the same intent reads these labels
        // instead of deriving them again.
        getActivity().getIntent().putExtra("original_title", originalTitle);
        getActivity().getIntent().putExtra("original_subtitle", originalSubtitle);
    }
}
