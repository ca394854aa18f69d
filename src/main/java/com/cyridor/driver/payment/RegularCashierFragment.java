/*
 * Drives a two-stage cashier screen for one client payment. First the driver reviews the fare and
 * any extra costs; then the driver records payments until the balance is settled or the payment is
 * skipped. init must run first, since it inflates the activity's layout and caches every view.
 * begin then wires the buttons and builds the two listeners that refresh later attaches to the
 * price area. refresh redraws everything from the payment's stage, fare and entries, and swaps the
 * lower fragment only when the stage differs from the one it last drew; startPaymentFlow moves
 * from cost to payment, and trySettle closes the screen once the balance due drops below 10.
 */
package com.cyridor.driver.payment;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.cyridor.common.data.config.DriverAppConfig;
import com.cyridor.common.data.job.fare.Fare;
import com.cyridor.common.data.job.fare.FareComponent;
import com.cyridor.common.data.payment.PaymentEntry;
import com.cyridor.common.data.tariff.TariffOptions;
import com.cyridor.common.data.quanetro.QuanetroConfiguration;
import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.payment.data.CashierPaymentState;

import app.payment.cashier.AddPaymentFragment;
import app.payment.cashier.CashierAddCostFragment;
import app.payment.cashier.CashierCostListFragment;
import app.payment.cashier.CashierPayFragment;
import app.dialog.CancellableChoiceDialog;
import app.dialog.ClickableChoiceDialog;
import app.money.MoneyFormat;
import app.driverstate.DriverStateHub;
import app.rentenex.InAppQuanetro;
import app.rentenex.QuanetroController;
import payment.ClientPayment;

import java.util.ArrayList;

/**
 * It puts no view of its own on screen: every view and fragment goes through the
 * CashierPaymentActivity handed to init, with overlays placed in the overlay frame and the stage's
 * list in the below frame.
 */
public class RegularCashierFragment extends CashierPaymentHandler {
    private TextView jobIdView;
    private TextView priceView;
    private TextView currencyView;
    private TextView priceInfoView;
    private Button cancelButton;
    private Button commenceButton;
    private FrameLayout belowFrame;
    private FrameLayout overlayFrame;
    private View addCostRoundView;
    private Button addCostButton;
    private View addPaymentRoundView;
    private Button addPaymentButton;
    private View costButtonsView;
    private View paymentButtonsView;
    private Button backButton;
    private Button confirmButton;
    private Button skipButton;
    private View priceContainerView;
    private TextView priceTitleView;
    /**
     * Built in begin and reused by refresh, which attaches the one matching the current stage to
     * the price area. Tapping the price then opens the same screen as the add-cost or add-payment
     * button. Both stay null until begin runs.
     */
    private View.OnClickListener paymentClickListener;
    private View.OnClickListener costClickListener;
    /**
     * Stage that refresh last rendered. It is null until the first refresh, so that call always
     * installs the lower fragment for the current stage. revealAddPaymentDelayed also reads it to
     * tell whether the screen has been drawn yet.
     */
    private CashierPaymentState.CashierPaymentStage stage = null;

    /**
     * Opens the add-cost overlay for this job and client, with the reveal circle growing from the
     * add-cost button.
     */
    private void startAddCost() {
        animateReveal(overlayFrame, addCostButton);
        getActivity().showFragment(CashierAddCostFragment.newInstance(getPayment().getJobId(), getPayment().getClientId()), "CashierCostAddPaymentFragment", R.id.act_payment_cashier_frame_layout_fragment_overlay);
    }

    /**
     * next_parent is the view that expands and next_child is the button whose centre the circle
     * grows from; every caller here passes the overlay frame and the add-payment button. The
     * reveal starts before the overlay fragment is shown.
     */
    private void startAddPayment(View next_parent, View next_child) {

        animateReveal(next_parent, next_child);
        getActivity().showFragment(AddPaymentFragment.newInstance(getPayment().getJobId(), getPayment().getClientId(), true), "CashierPayAddPaymentFragment", R.id.act_payment_cashier_frame_layout_fragment_overlay);
    }

    private void animateReveal(View next_parent, View next_child) {
        // Animates only when the framework fragment back stack is empty, so opening an overlay
        // while another is stacked skips the reveal but still shows the fragment.
        if (getActivity().getFragmentManager().getBackStackEntryCount() == 0) {
            // The final radius is the larger side of the parent, e.g. a 1080 by 1920 frame gives
            // 1920; the multiplications by 1.0 leave the value unchanged.
            int max_x = Math.max((int) (next_parent.getWidth() * 1.0), (int) (next_parent.getHeight() * 1.0));
            final int[] xy = new int[2];
            // The centre is the child's position on screen plus half its size: a 120 by 120 button
            // at (900, 1700) centres the circle at (960, 1760).
            next_child.getLocationOnScreen(xy);
            Animator animator = ViewAnimationUtils.createCircularReveal(next_parent, xy[0] + next_child.getWidth() / 2, xy[1] + next_child.getHeight()/2, 0, max_x);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.setDuration(400);
            animator.start();
        }
    }

    /**
     * Hands amount entry to the activity's numpad in the overlay frame, passing the job, client,
     * currency and listener through unchanged.
     */
    @Override
    public void requestAmount(long job_id, String client_id, String currency, CashierPaymentActivity.AmountListener listener) {
        getActivity().showNumpad(job_id, client_id, currency, listener, R.id.act_payment_cashier_frame_layout_fragment_overlay);
    }

    /**
     * Places any fragment supplied by a caller into the overlay frame under the given tag.
     */
    @Override
    public void addFragment(Fragment fragment, String tag) {
        getActivity().showFragment(fragment, tag, R.id.act_payment_cashier_frame_layout_fragment_overlay);
    }

    /**
     * Opens the activity's fare component numpad over the screen; unlike begin, it wires no
     * buttons.
     */
    @Override
    public void prepare() {
        getActivity().showFareComponentNumpad(R.id.act_payment_cashier_frame_layout_fragment_overlay);
    }

    @Override
    public void begin() {
        // Cancel only closes the activity and does not finish the payment through the payment
        // manager.
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegularCashierFragment.this.getActivity().finish();
            }
        });

        costClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAddCost();
            }
        };
        this.addCostButton.setOnClickListener(costClickListener);

        paymentClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegularCashierFragment.this.startAddPayment(RegularCashierFragment.this.overlayFrame, RegularCashierFragment.this.addPaymentButton);
            }
        };

        this.addPaymentButton.setOnClickListener(paymentClickListener);
        this.commenceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegularCashierFragment.this.startPaymentFlow();
            }
        });

        // Back only changes the payment's stage; redrawing is left to whatever reacts to that
        // update. refresh hides this button once any payment entry exists, so returning to the
        // cost stage is offered only before the first payment.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegularCashierFragment.this.getPayment().updateStage(CashierPaymentState.CashierPaymentStage.CALCULATING_COST);
            }
        });

        // Confirm closes the screen only when trySettle finds the balance settled; otherwise
        // trySettle shows its own alert.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegularCashierFragment.this.trySettle();
            }
        });

        // Skip asks for confirmation first, then finishes the payment with the flag set to true,
        // unlike trySettle, which passes false. The activity closes only if finishPayment reports
        // success; on failure the screen stays open and no message is shown here.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ClickableChoiceDialog(RegularCashierFragment.this.getActivity(), R.string._dialog_cancel_payment_title, R.string._dialog_cancel_payment_message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(RegularCashierFragment.this.getApp().getPaymentManager().finishPayment(RegularCashierFragment.this.getPayment().getJobId(), RegularCashierFragment.this.getPayment().getClientId(), true)) {
                            RegularCashierFragment.this.getActivity().finish();
                        }
                    }
                }).show();
            }
        });
    }

    /**
     * When the request with code 1235 comes back cancelled, the add-payment overlay is opened
     * again straight away; other codes and results are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 1235) {
            if(resultCode == Activity.RESULT_CANCELED) {
                this.revealAddPayment();
            }
        }
    }

    @Override
    public void refresh() {
        // Everything shown is recomputed from the payment on each call, so refresh can run again
        // after any change to the fare, stage or entries.
        Fare fare = this.getPayment().getFare();
        MoneyFormat.AmountFormatter formatter = MoneyFormat.findFormatter(fare.currency);
        String jobId = "#" + this.getPayment().getJobId();
        // Fare.getSum folds all components into one, whose tot, sub, vat and dis fields feed the
        // headline and the info line.
        FareComponent total = Fare.getSum(fare.comps);
        String price_formatted = MoneyFormat.formatOptional(total.tot);
        String info_formatted;

        // In the payment stage the headline shows what is still owed instead of the fare total.
        // The value is clamped, so an overpaid balance of -250 reads as 0.
        if(getPayment().getStage() == CashierPaymentState.CashierPaymentStage.RECEIVING_PAYMENT) {
            long balance = getPayment().getBalanceDue();
            if(balance > 0) {
                price_formatted = MoneyFormat.formatTwo(balance);
            } else {
                price_formatted = "0";
            }
        }

        String currency = fare.currency;
        // The info line lists subtotal, VAT and discount in that order. The payment stage replaces
        // it with the overpaid amount, or blanks it when nothing was overpaid.
        info_formatted = MoneyFormat.formatTwo(total.sub) + " " + this.getApp().getString(R.string.Subtotal) + "   " + MoneyFormat.formatTwo(total.vat) + " " + this.getApp().getString(R.string.VAT) + "  " + " " + MoneyFormat.formatTwo(total.dis) + " " + this.getApp().getString(R.string.Discount);
        if(getPayment().getStage() == CashierPaymentState.CashierPaymentStage.RECEIVING_PAYMENT) {
            long overpayment = getPayment().getOverpayment();
            if(overpayment > 0) {
                info_formatted = this.getApp().getString(R.string.Extra_amount_paid) + " " + MoneyFormat.formatTwo(overpayment);
            } else {
                info_formatted = "";
            }
        }

        // A known currency formatter wraps the amount, so the separate currency label is hidden;
        // without one, the raw currency code is shown beside the number.
        if(formatter != null) {
            price_formatted = formatter.format(price_formatted);
        }

        this.jobIdView.setText(jobId);
        this.priceView.setText(price_formatted);
        this.priceInfoView.setText(info_formatted);
        if(formatter == null) {
            this.currencyView.setVisibility(View.VISIBLE);
            this.currencyView.setText(currency);
        } else {
            this.currencyView.setVisibility(View.GONE);
        }

        // The add-cost button appears only when the quanetro tariff defines extras, and only in
        // the cost stage.
        boolean tariff_options = false;
        QuanetroConfiguration config = this.getApp().getJobController().getQuanetroConfiguration();
        if(config != null && config.tariff_options != null && config.tariff_options.extras != null) {
            tariff_options = true;
        }

        // Cost buttons show only in CALCULATING_COST and payment buttons only in
        // RECEIVING_PAYMENT; any other stage hides both sets.
        this.addCostRoundView.setVisibility(tariff_options && this.getPayment().getStage() == CashierPaymentState.CashierPaymentStage.CALCULATING_COST? View.VISIBLE: View.GONE);
        this.costButtonsView.setVisibility(this.getPayment().getStage() == CashierPaymentState.CashierPaymentStage.CALCULATING_COST?View.VISIBLE:View.GONE);
        this.addPaymentRoundView.setVisibility(this.getPayment().getStage() == CashierPaymentState.CashierPaymentStage.RECEIVING_PAYMENT?View.VISIBLE:View.GONE);
        this.paymentButtonsView.setVisibility(this.getPayment().getStage() == CashierPaymentState.CashierPaymentStage.RECEIVING_PAYMENT?View.VISIBLE:View.GONE);

        boolean special = false;
        boolean payable = false;

        // a payment type of -1 allows skipping the payment, any other one allows commencing it
        for (PaymentTypeResolver.PaymentTypeItem type : getPayment().getPaymentTypes(true)) {
            if (type.type == -1) {
                special = true;
                continue;
            }
            payable = true;
        }

        // If the list holds a type -1 and another type, skip and commence are both shown; an empty
        // list hides both.
        skipButton.setVisibility(special ? View.VISIBLE : View.GONE);
        commenceButton.setVisibility(payable ? View.VISIBLE : View.GONE);

        // The lower fragment and price title change only when the stage differs from the last one
        // rendered. A stage other than the two handled is still recorded, which leaves the
        // previous fragment in place.
        if (this.stage != this.getPayment().getStage()) {
            switch (this.getPayment().getStage()) {
                case CALCULATING_COST:
                    CashierCostListFragment fragment = CashierCostListFragment.newInstance(this.getPayment().getJobId(), this.getPayment().getClientId());
                    getActivity().replaceFragment(fragment, "CashierCostPaymentFragment", R.id.act_payment_cashier_frame_layout_fragment_below);
                    // Tapping the price area now acts like the add-cost button. Because this is
                    // the same listener object, it is null if begin has not run yet.
                    this.priceContainerView.setOnClickListener(this.costClickListener);
                    priceTitleView.setText(R.string.Total);
                    break;
                case RECEIVING_PAYMENT:
                    CashierPayFragment pay_fragment = CashierPayFragment.newInstance(this.getPayment().getJobId(), this.getPayment().getClientId());
                    getActivity().replaceFragment(pay_fragment, "CashierPayPaymentFragment", R.id.act_payment_cashier_frame_layout_fragment_below);
                    priceTitleView.setText(R.string.Amount_due);
                    this.priceContainerView.setOnClickListener(this.paymentClickListener);
                    break;
                default:
                    break;
            }
            this.stage = this.getPayment().getStage();
        }

        if(this.getPayment().getPaymentEntries().size() > 0) {
            this.backButton.setVisibility(View.GONE);
        } else {
            this.backButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Must run before begin and refresh. It calls the base init, replaces the activity's content
     * with the cashier layout and caches each view; findViewById returns null for an id the layout
     * lacks, which would surface later as a NullPointerException.
     */
    @Override
    public void init(DriverApp app, CashierPaymentActivity activity, ClientPayment payment) {
        super.init(app, activity, payment);
        activity.setContentView(R.layout.activity_regular_cashier_payment);
        this.jobIdView = (TextView) activity.findViewById(R.id.act_payment_cashier_text_view_job_id);
        this.priceView = (TextView) activity.findViewById(R.id.act_payment_cashier_text_view_price);
        this.priceInfoView = (TextView) activity.findViewById(R.id.act_payment_cashier_text_view_price_info);
        this.currencyView = (TextView) activity.findViewById(R.id.act_payment_cashier_text_view_price_currency);
        this.cancelButton = (Button) activity.findViewById(R.id.act_payment_cashier_button_cancel);
        this.commenceButton = (Button) activity.findViewById(R.id.act_payment_cashier_button_commence);
        this.belowFrame = (FrameLayout) activity.findViewById(R.id.act_payment_cashier_frame_layout_fragment_below);
        this.overlayFrame = (FrameLayout) activity.findViewById(R.id.act_payment_cashier_frame_layout_fragment_overlay);
        this.addCostRoundView = activity.findViewById(R.id.act_payment_cashier_view_button_round_add_cost);
        this.addCostButton = (Button) activity.findViewById(R.id.act_payment_cashier_button_add_cost);
        this.addPaymentRoundView = activity.findViewById(R.id.act_payment_cashier_view_button_round_add_payment);
        this.addPaymentButton = (Button) activity.findViewById(R.id.act_payment_cashier_button_add_payment);
        this.costButtonsView = activity.findViewById(R.id.act_payment_cashier_view_buttons_cost);
        this.paymentButtonsView = activity.findViewById(R.id.act_payment_cashier_view_buttons_payment);
        this.backButton = (Button) activity.findViewById(R.id.act_payment_cashier_button_back);
        this.confirmButton = (Button) activity.findViewById(R.id.act_payment_cashier_button_confirm);
        this.skipButton = (Button) activity.findViewById(R.id.act_payment_cashier_button_skip);
        this.priceContainerView = activity.findViewById(R.id.act_payment_cashier_view_price);
        this.priceTitleView = (TextView) activity.findViewById(R.id.act_payment_cashier_text_view_price_title);
    }

    /**
     * Called from the commence button. A zero total is blocked unless the payment allows a zero
     * company payment: with a total of 0 and canPayZeroCompany false, only the alert appears and
     * the stage stays unchanged.
     */
    void startPaymentFlow() {

        boolean zero_company = getPayment().canPayZeroCompany();
        if(Fare.getSum(getPayment().getFare().comps).tot == 0 && !zero_company) {
            new CancellableChoiceDialog(getActivity(), R.string._alert_zero_amount_title, R.string._alert_zero_amount_message).show();
            return;
        }
        // When the quick cashier settles, trySettle has already finished the activity, so the
        // checks and the stage change are skipped.
        if(tryQuickCashier()) {
            return;
        }
        // Vouchers are checked first, and e-tickets only after the voucher check succeeds.
        // Progress ids 0 and 1 keep the two checks' dialogs apart, and any failure dismisses its
        // own dialog before showing the error.
        this.getApp().getPaymentManager().checkVouchers(new CashierPaymentManager.PaymentCallbacks() {
            @Override
            public void onFailure(String title, String message) {
                RegularCashierFragment.this.getActivity().dismissProgress(0);
                RegularCashierFragment.this.getActivity().showErrorDialog(title, message);
            }

            @Override
            public void onStarted() {
                RegularCashierFragment.this.getActivity().showProgress(0,RegularCashierFragment.this.getApp().getString(R.string._alert_progress_promo_code_title), RegularCashierFragment.this.getApp().getString(R.string._alert_progress_promo_code_message));
            }

            @Override
            public void onSuccess() {
                RegularCashierFragment.this.getActivity().dismissProgress(0);

                    RegularCashierFragment.this.getApp().getPaymentManager().checkETickets(new CashierPaymentManager.PaymentCallbacks() {
                        @Override
                        public void onFailure(String title, String message) {
                            RegularCashierFragment.this.getActivity().dismissProgress(1);
                            RegularCashierFragment.this.getActivity().showErrorDialog(title, message);
                        }

                        @Override
                        public void onStarted() {
                            RegularCashierFragment.this.getActivity().showProgress(1, RegularCashierFragment.this.getApp().getString(R.string._alert_progress_eticket_title), RegularCashierFragment.this.getApp().getString(R.string._alert_progress_eticket_message));
                        }

                        @Override
                        public void onSuccess() {
                            RegularCashierFragment.this.getActivity().dismissProgress(1);
                            // After both checks pass, the add-payment overlay opens by itself only
                            // if an amount is still due.
                            if (RegularCashierFragment.this.getPayment().getBalanceDue() > 0) {
                                RegularCashierFragment.this.revealAddPaymentDelayed();
                            }
                        }
                    }, RegularCashierFragment.this.getPayment());
            }
        }, this.getPayment());

        // The stage switch is made once checkVouchers returns and does not depend on what its
        // callbacks report, so the payment stage is entered even when a check fails.
        this.getPayment().updateStage(CashierPaymentState.CashierPaymentStage.RECEIVING_PAYMENT);
    }

    /**
     * Does nothing until refresh has rendered a stage. It first clears all pending callbacks and
     * messages on the activity's handler, so repeated calls leave a single reveal queued, which
     * runs 333 ms later. The clear also drops anything else posted to that handler.
     */
    public void revealAddPaymentDelayed() {
        if(this.stage != null) {
            this.getActivity().getHandler().removeCallbacksAndMessages(null);
            this.getActivity().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    RegularCashierFragment.this.startAddPayment(RegularCashierFragment.this.overlayFrame, RegularCashierFragment.this.addPaymentButton);
                }
            }, 333);
        }
    }

    /**
     * Same as the delayed variant, but posted for the next message-loop turn and without the
     * rendered-stage check.
     */
    public void revealAddPayment() {
        this.getActivity().getHandler().removeCallbacksAndMessages(null);
        this.getActivity().getHandler().post(new Runnable() {
            @Override
            public void run() {
                RegularCashierFragment.this.startAddPayment(RegularCashierFragment.this.overlayFrame, RegularCashierFragment.this.addPaymentButton);
            }
        });
    }

    /**
     * Returns true only when it finished the payment and closed the activity. A balance of 9 goes
     * to finishPayment, while 10 or more shows the settle alert; if finishPayment refuses, nothing
     * is shown and false is returned.
     */
    boolean trySettle() {

        // a remaining balance below 10 counts as settled
        if(this.getPayment().getBalanceDue() < 10) {
            if(this.getApp().getPaymentManager().finishPayment(this.getPayment().getJobId(), this.getPayment().getClientId(), false) == true) {
                // The state hub may be null; in that case no controller is looked up and no
                // announcer is stopped.
                DriverStateHub state_hub = getApp().getDriverStateHub();
                QuanetroController controller = state_hub == null ? null : state_hub.getActiveController();

                // An in-app quanetro keeps announcing until stopped, so it is silenced before the
                // screen closes.
                if (controller instanceof InAppQuanetro) {
                    ((InAppQuanetro) controller).stopAnnouncer();
                }
                this.getActivity().finish();
                return true;
            }
        } else {
            new CancellableChoiceDialog(this.getActivity(), R.string._alert_settle_payment_title, R.string._alert_settle_payment_message).show();
        }
        return false;
    }

    // Settles a payment of the single type 0 at once when the quick cashier feature is enabled.
    boolean tryQuickCashier() {

        try {
            DriverAppConfig config = this.getApp().getSessionManager().getAppConfig();
            DriverAppConfig.FeatureToggle toggle = config.features.toggles.get(DriverAppConfig.AppFeature.QUICK_CASHIER);

            // Any of these falls back to the normal flow: the toggle is missing or disabled, the
            // payment manager reports payments enabled, an instruction type is not 0, the type
            // list is not exactly one type-0 item, or the payment report already has components.
            if (toggle != null && toggle.enabled) {
                if (getApp().getPaymentManager().isPaymentEnabled()) {
                    return false;
                }
                for (Integer type : getApp().getPaymentManager().getInstructionTypes(getPayment())) {
                    if (type != 0) {
                        return false;
                    }
                }
                ArrayList<PaymentTypeResolver.PaymentTypeItem> types = getPayment().getPaymentTypes(false);
                if (types.size() != 1 || types.get(0).type != 0 || !getPayment().getPaymentReport().comps.isEmpty()) {
                    return false;
                }
                // The entry covers the whole balance due and is added before trySettle runs;
                // nothing here removes it if settling then fails.
                long balance = this.getPayment().getBalanceDue();
                PaymentEntry entry = PaymentTypeResolver.createPaymentEntry(getApp(), 0, balance, null);
                getPayment().addPaymentEntry(entry);

                return trySettle();
            } else {
                return false;
            }
        } catch (Exception e) {
            // Any exception, including a null config or feature map, is recorded to Crashlytics
            // and treated as no quick settle, so startPaymentFlow goes on to the voucher and
            // e-ticket checks.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }
}
