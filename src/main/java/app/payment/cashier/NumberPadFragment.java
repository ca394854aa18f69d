/*
 * Collects an amount on a number pad and hands it to the hosting CashierPaymentActivity.
 * newInstance packs the initial value, the zero rule, the title, the subtitle and the full-mode
 * flag into a bundle held in args rather than in the fragment arguments. onSaveInstanceState
 * stores that bundle together with the typed text, and onCreateView restores both after
 * re-creation. OK checks the amount through parseAmount and isValidAmount, calls onAmountEntered
 * and pops the fragment; invalid input shows an alert and keeps the pad open. Outside full mode
 * the button row is hidden and the root margins are zeroed.
 */
package app.payment.cashier;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.payment.CashierPaymentActivity;

import java.util.Locale;

import app.dialog.CancellableChoiceDialog;
import app.dispatch.ui.NumberPad;

public class NumberPadFragment extends Fragment {
    private DriverApp app;
    /**
     * Set through setArgs rather than setArguments, so it survives re-creation only through the
     * setup_bundle entry written in onSaveInstanceState.
     */
    private Bundle args;

    private NumberPad numPad;
    private TextView titleText;
    private TextView subtitleText;
    private View buttonsRow;
    private Button okButton;
    private View rootPane;

    /**
     * Used only by confirmAmount; the OK button reports through the activity instead.
     */
    public interface AmountListener {
        public void onAmountChosen(double amount);
    }

    /**
     * initialValueMillis is divided by 1000, so 12500 gives a default of 12.5; 0 or below stores
     * no default and the pad starts empty. fullMode is stored under as_dialog.
     */
    public static NumberPadFragment newInstance(long initialValueMillis, boolean allowZero, String title, String subtitle, boolean fullMode) {
        Bundle args = new Bundle();
        if(initialValueMillis>0)
            args.putDouble("default", (double) initialValueMillis / 1000.0);
        args.putBoolean("allow_zero", allowZero);
        if(title!=null)args.putString("title",title);
        if(subtitle!=null)args.putString("subtitle", subtitle);
        args.putBoolean("as_dialog",fullMode);

        NumberPadFragment fragment = new NumberPadFragment();
        fragment.setArgs(args);
        return fragment;
    }

    /**
     * Empty or unparsable text yields 0, which isValidAmount then rejects unless zero is allowed.
     */
    private Double parseAmount(String number) {
        double amount = 0;

        if (number.length() > 0) {
            try {
                amount = Double.parseDouble(number);
            } catch (Exception e) {
            }
        }

        return amount;
    }

    /**
     * Does nothing when the view's layout params carry no margins; requestLayout applies the
     * change.
     */
    public static void setMargins(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    private boolean isValidAmount(String number) {
        double amount = parseAmount(number);
        // Negative amounts fail either way; allow_zero defaults to false when absent, so 0 is then
        // rejected.
        if(args.getBoolean("allow_zero",false))
            return amount >= 0.0;
        return amount > 0.0;
    }

    public void setArgs(Bundle args) {
        this.args = args;
    }

    /**
     * Same check as the OK button, but delivers to the given listener and does not pop the
     * fragment.
     */
    public void confirmAmount(final AmountListener listener) {
        if (this.isValidAmount(numPad.getValue())) {
            listener.onAmountChosen(parseAmount(numPad.getValue()));
        } else {
            final CancellableChoiceDialog dialog =
                    new CancellableChoiceDialog(getActivity(),
                            R.string._alert_zero_amount_title,
                            R.string._alert_zero_amount_message);

            dialog.show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        app = (DriverApp) getActivity().getApplicationContext();

        // Restores args before anything below reads them, since setArgs is not called again when
        // the system re-creates the fragment.
        if (savedInstanceState != null) {
            Bundle setup = savedInstanceState.getBundle("setup_bundle");
            if (setup != null)
                this.args = setup;
        }

        View v = inflater.inflate(R.layout.fragment_payment_cashier_numpad, container, false);

        // The pad uses a dot separator unless the session settings ask for a decimal comma.
        boolean isDot = !app.getSessionManager().getSettings().decimalComma;
        numPad = new NumberPad();
        numPad.bindWithLimit(v, isDot, 2);
        numPad.setSelectable(true);

        okButton = v.findViewById(R.id.act_genericnumberpad_ok_btn);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The value is parsed twice, once to check it and once to deliver it; the fragment
                // pops only after the activity has received it.
                if (isValidAmount(numPad.getValue())) {
                    final CashierPaymentActivity activity = (CashierPaymentActivity) getActivity();
                    activity.onAmountEntered(parseAmount(numPad.getValue()));
                    getFragmentManager().popBackStack();
                } else {
                    final CancellableChoiceDialog dialog =
                            new CancellableChoiceDialog(getActivity(),
                                    R.string._alert_zero_amount_title,
                                    R.string._alert_zero_amount_message);
                    dialog.show();

                }
            }
        });

        okButton.setText(getResources().getString(R.string.OK).toUpperCase());

        titleText = v.findViewById(R.id.pane_numberpad_text_title);
        subtitleText = v.findViewById(R.id.pane_numberpad_text_subtitle);

        buttonsRow = v.findViewById(R.id.act_genericnumberpad_buttons);
        rootPane = v.findViewById(R.id.pane_root);

        v.findViewById(R.id.act_genericnumberpad_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });

        // 0 when newInstance stored no default.
        double intialdouble = args.getDouble("default", 0);

        // Saved text wins over the default, so a typed value survives rotation.
        if (savedInstanceState != null) {
            numPad.setValue(savedInstanceState.getCharSequence("number_text").toString());
        } else if (intialdouble != 0) {
            // The default is formatted with two decimals and no localisation, so 12.5 becomes
            // 12.50.
            numPad.setValue(String.format((Locale) null, "%.2f", intialdouble));
            numPad.setSelected(true);
        }


        final String title = args.getString("title");
        final String subtitle = args.getString("subtitle");
        final boolean isFullMode = args.getBoolean("as_dialog");
        if (title != null)
            titleText.setText(title);
        if (subtitle != null)
            subtitleText.setText(subtitle);

        // A view is hidden only when its text was absent from the bundle; an empty string still
        // counts as present.
        titleText.setVisibility(title != null ? View.VISIBLE : View.GONE);
        subtitleText.setVisibility(subtitle != null ? View.VISIBLE : View.GONE);
        buttonsRow.setVisibility(isFullMode ? View.VISIBLE : View.GONE);

        // Outside full mode the root pane loses its margins.
        if (!isFullMode)
            setMargins(rootPane, 0, 0, 0, 0);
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

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both entries are read back in onCreateView on re-creation.
        outState.putBundle("setup_bundle", args);
        outState.putCharSequence("number_text", numPad.getValue());
    }
}
