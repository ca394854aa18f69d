/*
 * Edits one fare cost in one of two modes chosen by the arguments: a new extra built from a
 * template id with index -1, or an existing fare component picked by index with a null template
 * id. setupListeners resolves costItem from a template quote or from the client's component
 * editor, records its subtotal with VAT, and wires the buttons and the amount callback.
 * refreshViews then draws the rows from costItem's component and template. Entered amounts come
 * back from the activity's number pad through onAmount. Cancel restores the recorded subtotal,
 * confirm commits the change, and remove deletes the component.
 */
package app.payment.cashier;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyridor.common.data.job.fare.FareComponent;
import com.cyridor.common.data.job.tariff.ExtrasTemplate;
import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.payment.CashierPaymentActivity;
import com.cyridor.driver.payment.PaymentTypeResolver;

import java.util.Locale;

import app.format.Money;
import app.money.MoneyFormat;
import app.payment.FareComponentHolder;
import payment.ClientPayment;

public class CashierEditCostFragment extends Fragment {
    private DriverApp app;

    private ClientPayment fareSession;

    /**
     * Null when the template id matches nothing and no index was given; each button handler and
     * refreshViews check for that.
     */
    private FareComponentHolder costItem;

    private long jobId;
    private long clientId;
    private String templateId;
    /**
     * -1 means no existing component; together with templateId it selects the mode.
     */
    private int fareCompIndex;

    // Subtotal when the editor was opened, restored on cancel
    private long componentId;

    private TextView titleText;
    private TextView subtitleText;
    private View subtotalRow;
    private TextView subtotalText;
    private View subtotalUneditableRow;
    private TextView subtotalUneditableText;
    private View vatRow;
    private TextView vatTitleText;
    private TextView vatText;
    private View discountRow;
    private TextView discountTitleText;
    private TextView discountText;
    private TextView totalText;
    private TextView currencyText;
    private Button cancelButton;
    private Button confirmButton;
    private Button removeButton;

    /**
     * Pass either a template id with -1 or a null template id with an index; if both are set, the
     * index wins because setupListeners assigns costItem from it last.
     */
    public static CashierEditCostFragment newInstance(long jobId, long clientId, String templateId, int fareCompIndex) {
        Bundle args = new Bundle();
        args.putLong("ARG_JOB_ID", jobId);
        args.putLong("ARG_CLIENT_ID", clientId);
        args.putString("ARG_TEMPLATE_ID", templateId);
        args.putInt("ARG_FARE_COMP_INDEX", fareCompIndex);
        CashierEditCostFragment fragment = new CashierEditCostFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Puts the opening subtotal back into costItem and returns true in every case; it does not pop
     * the back stack itself.
     */
    public boolean handleBack() {
        if (costItem != null) {
            costItem.setAmount(componentId);
        }
        return true;
    }

    public void setupListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Undoes amounts entered since opening, then pops only this editor.
                if (costItem != null)
                    costItem.setAmount(componentId);
                getFragmentManager().popBackStack();
            }
        });

        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the whole back stack (flag 1 is POP_BACK_STACK_INCLUSIVE) before removing
                // the component from the client's fare.
                getFragmentManager().popBackStack(null, 1);
                if (costItem != null)
                    fareSession.removeFareComponent(costItem.getComponent());
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack(null, 1);

                // When costItem is null nothing is committed, yet the back stack is still cleared.
                if (costItem != null) {
                    // When in fare comps or tariff template does not exist
                    if (fareCompIndex >= 0 || templateId == null || templateId.isEmpty()) {
                        app.getPaymentManager().onPaymentDone(jobId);
                    } else {
                        fareSession.addExtra(costItem.getTemplate(), costItem.getSubtotalWithVat());
                    }
                }
            }
        });

        // Shared by the automatic amount request for non-fixed templates and by taps on the
        // subtotal row.
        final CashierPaymentActivity.AmountListener handler = new CashierPaymentActivity.AmountListener() {
            @Override
            public void onAmount(double amount) {
                // The entered amount is rounded with Money.toThousandths before recalculating. The
                // views are then redrawn from the updated component.
                costItem.setAmount(Money.toThousandths(amount));
                refreshViews();
            }
        };

        PaymentTypeResolver picker = new PaymentTypeResolver(app.getJobController().getQuanetroConfiguration());

        if (templateId != null && templateId.length() > 0) {
            ExtrasTemplate template = picker.findExtrasTemplate(templateId);

            if (template != null) {
                String currentTariff = app.getPaymentManager().getState(jobId).getTariffId();
                // The template's own sub is taxed for the job's current tariff, and the result
                // seeds a new quote item.
                long amount = picker.computeTaxedAmount(template, template.sub, currentTariff);
                costItem = picker.buildExtrasQuote(template.id, amount, 0, currentTariff, null);

            }
            // A non-fixed template opens the amount pad at once, prefilled with the quoted
            // subtotal with VAT and with no title or subtitle.
            if (template != null && !template.fixed) {
                CashierPaymentActivity activity = (CashierPaymentActivity) getActivity();
                activity.requestAmount(costItem.getSubtotalWithVat(), null, null, handler);
            }
        }

        // Assigned after the template branch, so a valid index replaces any template quote.
        if (fareCompIndex >= 0) {
            costItem = fareSession.getFareComponentEditor(fareCompIndex);
        }


        if (costItem != null) {

            // Taken once, before any entry, so cancel and back can restore it.
            componentId = costItem.getSubtotalWithVat();

            // Registered only when costItem exists; for fixed templates refreshViews hides this
            // row.
            subtotalRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final CashierPaymentActivity activity = (CashierPaymentActivity) getActivity();
                    activity.requestAmount(costItem.getSubtotalWithVat(), costItem.getTitle(), costItem.getSubtitle(), handler);
                }
            });
        }
    }

    public void refreshViews() {
        if (costItem != null) {
            // New-extra mode shows cancel and hides remove; editing an existing component hides
            // cancel and offers remove only for ids that PaymentTypeResolver.isExtraKey accepts.
            if (fareCompIndex < 0 && templateId != null && !templateId.isEmpty()) {
                cancelButton.setVisibility(View.VISIBLE);
                removeButton.setVisibility(View.GONE);
            } else {
                cancelButton.setVisibility(View.GONE);
                if (PaymentTypeResolver.isExtraKey(costItem.getComponent().id)) {
                    removeButton.setVisibility(View.VISIBLE);
                } else {
                    removeButton.setVisibility(View.GONE);
                }
            }

            if (fareSession != null) {
                FareComponent component = costItem.getComponent();
                ExtrasTemplate template = costItem.getTemplate();

                // component.desc is dereferenced unchecked; empty texts hide their views just
                // below.
                titleText.setText(component.desc.title);
                subtitleText.setText(component.desc.sub_title);

                titleText.setVisibility(titleText.getText() != null && titleText.getText().length() > 0 ? View.VISIBLE : View.GONE);
                subtitleText.setVisibility(subtitleText.getText() != null && subtitleText.getText().length() > 0 ? View.VISIBLE : View.GONE);

                vatRow.setVisibility(template != null && template.vat_rate > 0 ? View.VISIBLE : View.GONE);
                discountRow.setVisibility(template != null && template.dis_mul > 0 ? View.VISIBLE : View.GONE);

                // vat_rate is divided by 1000 for display, so 20000 shows as 20.00%; a null Locale
                // formats without localisation, always with a dot.
                if (template != null && template.vat_rate > 0) {
                    vatTitleText.setText(app.getString(R.string.VAT) + " " + String.format((Locale) null, "%.2f", ((double) template.vat_rate / 1000.0)) + "%");
                    vatText.setText(MoneyFormat.formatTwo(component.vat));
                }
                // sub > 0 guards the division: dis 500 on sub 5000 shows 10.00%. The row's
                // visibility follows the template's dis_mul, not these values.
                if (component.dis > 0 && component.sub > 0) {
                    discountTitleText.setText(app.getString(R.string.Discount) + " " + String.format((Locale) null, "%.2f", ((double) component.dis / (double) (component.sub) * 100d)) + "%");
                    discountText.setText(MoneyFormat.formatTwo(component.dis));
                }

                // Fixed templates show a read-only subtotal; others show the tappable row wired in
                // setupListeners.
                if (template != null && template.fixed) {
                    subtotalUneditableRow.setVisibility(View.VISIBLE);
                    subtotalRow.setVisibility(View.GONE);
                } else {
                    subtotalUneditableRow.setVisibility(View.GONE);
                    subtotalRow.setVisibility(View.VISIBLE);
                }

                // Both subtotal views get the same text, so switching their visibility needs no
                // further update.
                subtotalText.setText(MoneyFormat.formatTwo(component.sub));
                subtotalUneditableText.setText(MoneyFormat.formatTwo(component.sub));
                totalText.setText(MoneyFormat.formatTwo(component.tot));
                currencyText.setText(fareSession.getFare().currency);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        app = (DriverApp) getActivity().getApplicationContext();

        View v = inflater.inflate(R.layout.fragment_payment_cashier_edit_cost, container, false);

        jobId = getArguments().getLong("ARG_JOB_ID", 0);
        clientId = getArguments().getLong("ARG_CLIENT_ID", 0);
        fareSession = app.getPaymentManager().getState(jobId).getClientStatus(clientId);
        templateId = getArguments().getString("ARG_TEMPLATE_ID");
        // The -1 default marks new-extra mode when no index was passed.
        fareCompIndex = getArguments().getInt("ARG_FARE_COMP_INDEX", -1);

        titleText = v.findViewById(R.id.fragment_payment_cashier_edit_cost_text_view_title);
        subtitleText = v.findViewById(R.id.fragment_payment_cashier_edit_cost_text_view_subtitle);
        subtotalRow = v.findViewById(R.id.fragment_payment_cashier_edit_cost_view_subtotal);
        subtotalText = v.findViewById(R.id.fragment_payment_cashier_edit_cost_text_view_subtotal);
        subtotalUneditableRow = v.findViewById(R.id.fragment_payment_cashier_edit_cost_view_subtotal_uneditable);
        subtotalUneditableText = v.findViewById(R.id.fragment_payment_cashier_edit_cost_text_view_subtotal_uneditable);
        vatRow = v.findViewById(R.id.fragment_payment_cashier_edit_cost_view_vat);
        vatTitleText = v.findViewById(R.id.fragment_payment_cashier_edit_cost_text_view_vat_title);
        vatText = v.findViewById(R.id.fragment_payment_cashier_edit_cost_text_view_vat);
        discountRow = v.findViewById(R.id.fragment_payment_cashier_edit_cost_view_discount);
        discountTitleText = v.findViewById(R.id.fragment_payment_cashier_edit_cost_text_view_discount_title);
        discountText = v.findViewById(R.id.fragment_payment_cashier_edit_cost_text_view_discount);
        totalText = v.findViewById(R.id.fragment_payment_cashier_edit_cost_text_view_total);
        currencyText = v.findViewById(R.id.fragment_payment_cashier_edit_cost_text_view_total_currency);
        cancelButton = v.findViewById(R.id.fragment_payment_cashier_edit_cost_button_cancel);
        confirmButton = v.findViewById(R.id.fragment_payment_cashier_edit_cost_button_confirm);
        removeButton = v.findViewById(R.id.fragment_payment_cashier_edit_cost_button_remove);

        // setupListeners must run first because it creates the costItem that refreshViews draws.
        setupListeners();
        refreshViews();

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
