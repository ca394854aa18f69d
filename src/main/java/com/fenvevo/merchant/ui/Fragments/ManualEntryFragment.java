/*
 * Collects a card number, expiry month, expiry year and CVV in a form that the screen data
 * configures, then pays in two steps. The screen data supplies the field titles, hints, masking,
 * validation rules and the pay button. onCreate reads that data, and onCreateView finds the views,
 * builds one validator per input and wires the listeners. A valid submit posts a checkout request.
 * Its response carries a public key, which is used to encrypt the card details before a
 * manual-entry request is posted. Each outcome, success or error, ends as a
 * CompleteTransactionEvent on the bus.
 */
package com.fenvevo.merchant.ui.Fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.CheckoutResponseData;
import com.fenvevo.merchant.Models.OrderModel;
import com.fenvevo.merchant.Models.TransactionStatus;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventCheckout;
import com.fenvevo.merchant.R;
import com.fenvevo.merchant.events.CompleteTransactionEvent;
import com.fenvevo.merchant.events.SendCheckoutRequestEvent;
import com.fenvevo.merchant.events.SendManualEntryRequestEvent;
import com.fenvevo.merchant.helpers.ProgressDialogHelper;
import com.fenvevo.merchant.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.serverdriven.model.Accessory;
import com.fenvevo.merchant.serverdriven.model.ButtonData;
import com.fenvevo.merchant.serverdriven.model.Directive;
import com.fenvevo.merchant.serverdriven.model.Field;
import com.fenvevo.merchant.serverdriven.model.FieldSet;
import com.fenvevo.merchant.serverdriven.model.Screen;
import com.fenvevo.merchant.ui.CardIconUpdater;
import com.fenvevo.merchant.util.FeatureUtils;
import com.fenvevo.merchant.util.KeyboardUtils;
import com.fenvevo.merchant.util.RSAUtils;
import com.fenvevo.merchant.util.StringUtils;
import com.fenvevo.merchant.util.TimeUtils;
import com.fenvevo.merchant.util.Utils;
import com.fenvevo.merchant.validators.CardNumberTextWatcher;
import com.fenvevo.merchant.validators.ExpiryValidator;
import com.fenvevo.merchant.validators.FieldValidator;
import com.fenvevo.merchant.validators.Validator;

import org.json.JSONException;
import org.json.JSONObject;

import icepick.Icepick;
import icepick.State;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Respnsible for gathering card related info (card number, expiration month,
 * year and CVV) and sending  {@link SendManualEntryRequestEvent} for further processing.
 */
public class ManualEntryFragment extends CheckoutFragment {

    /**
     * Restored by Icepick and also injected as a builder argument; the field set, the pay button
     * and the card accessories are all read from it in onCreate.
     */
    @State
    Screen mScreenData;

    /**
     * Reference under which the screen data's pay button is looked up; when no button has this
     * reference, the button is hidden.
     */
    private static final String REF_PAY_BUTTON = "pay_button";

    private Button mPayButton;
    private EditText mExpireMonthField;
    private EditText mExpireYearField;
    private EditText mCardNumberField;
    private EditText mCvvField;
    private ButtonData mPayButtonData;
    private CardIconUpdater mCardIconUpdater;
    private FieldSet mFieldSet;
    private List<Accessory> mAccessories;
    /**
     * Checks the month and year fields together, built from their individual validators once those
     * exist.
     */
    private ExpiryValidator mExpiryValidator;
    /**
     * Keyed by the EditText each validator checks; created in onCreate and refilled on every view
     * creation.
     */
    private Map<EditText, Validator> mValidators;

    public static Fragment newInstance(final Screen screenData) {
        return ManualEntryFragmentBuilder.newManualEntryFragment(screenData);
    }

    /**
     * Clears the map first so validators for views from an earlier onCreateView do not linger.
     * Each field set entry is matched to a layout entry by its display type key. The expiry
     * validator is built last because it needs the month and year validators that populateField
     * puts into the map.
     */
    private void addBasicValidation(final View rootView) {
        final Map<String, FieldLayoutEntry> fieldMapping = getFieldMapping(rootView);
        mValidators.clear();

        for (final Map.Entry<String, Field> entry : mFieldSet.getFields().entrySet()) {
            populateField(entry.getValue(), fieldMapping.get(entry.getKey()));
        }
        final String expiredMessage = getString(R.string.sumup_l10n_err_card_payment_expired);
        mExpiryValidator = new ExpiryValidator(mValidators.get(mExpireMonthField),
                mExpireMonthField,
                mValidators.get(mExpireYearField), mExpireYearField, expiredMessage);
    }

    /**
     * Takes the year before the month. For example "4111 1111 1111 1111" is stored as the pan
     * "4111111111111111". On a JSONException a failed completion is posted, and the object as
     * filled so far is still returned.
     */
    private JSONObject createCardDetails(final String number, final String expirationYear,
                                  final String expirationMonth, final String cvc) {
        final JSONObject cardDetails = new JSONObject();
        try {
            cardDetails.put("pan", StringUtils.removeWhiteSpaces(number));
            final String expirationDate = TimeUtils.getExpirationDate(expirationYear, expirationMonth);
            cardDetails.put("expiry_date", expirationDate);
            cardDetails.put("csc", cvc);
        } catch (JSONException e) {
            Log.e("Exception during pan card_detail creation", e);
            failTransaction();
        }
        return cardDetails;
    }

    /**
     * Marks the transaction held by the order model as failed, using whatever transaction id it
     * currently stores.
     */
    private void failTransaction() {
        CoreState.getBus().post(new CompleteTransactionEvent(OrderModel.Instance().getTransactionId(),
                TransactionStatus.FAILED));
    }

    /**
     * Must run before getFieldMapping, because the mapping captures these EditText references; the
     * icon updater gets the accessories of the number field.
     */
    private void findComponents(final View rootView) {
        mCardNumberField = (EditText) rootView.findViewById(R.id.card_number_field);
        mExpireMonthField = (EditText) rootView.findViewById(R.id.expire_month_field);
        mExpireYearField = (EditText) rootView.findViewById(R.id.expire_year_field);
        mCvvField = (EditText) rootView.findViewById(R.id.card_cvv_field);
        mPayButton = (Button) rootView.findViewById(R.id.pay_button);
        final ImageView cardIcon = (ImageView) rootView.findViewById(R.id.card_icon);
        mCardIconUpdater = new CardIconUpdater(getActivity(), cardIcon, mAccessories);
    }

    /**
     * Keys are the display type strings used by the field set. The year field shares the expiry
     * title, so its entry has no title view and populateField skips setting one.
     */
    private Map<String, FieldLayoutEntry> getFieldMapping(final View rootView) {
        final Map<String, FieldLayoutEntry> map = new HashMap<String, FieldLayoutEntry>();
        map.put(FieldSet.DisplayType.NUMBER.toString(),
                new FieldLayoutEntry((TextView) rootView.findViewById(R.id.card_number_title),
                        mCardNumberField));
        map.put(FieldSet.DisplayType.EXPIRATION_MONTH.toString(),
                new FieldLayoutEntry((TextView) rootView.findViewById(R.id.card_expire_title),
                        mExpireMonthField));
        map.put(FieldSet.DisplayType.EXPIRATION_YEAR.toString(),
                new FieldLayoutEntry(null, mExpireYearField));
        map.put(FieldSet.DisplayType.CVV.toString(),
                new FieldLayoutEntry((TextView) rootView.findViewById(R.id.card_cvv_title),
                        mCvvField));
        return map;
    }

    /**
     * Null when there is no pay button or it carries no directive; the result is forwarded
     * unchanged in the manual-entry event.
     */
    private Directive getManualEntryDirective() {
        if (mPayButtonData == null || mPayButtonData.getDirective() == null) {
            return null;
        }
        return mPayButtonData.getDirective();
    }

    /**
     * Uses isValid rather than validate and returns at the first invalid field, so it only decides
     * whether the pay button is enabled.
     */
    private boolean isFormValid() {
        for (final Validator v : mValidators.values()) {
            if (!v.isValid()) {
                return false;
            }
        }
        return true;
    }

    /**
     * With no pay button data the button is hidden and returns early, so neither the CVV listeners
     * nor the card number watcher are attached.
     */
    private void populateComponents() {
        if (mPayButtonData == null) {
            mPayButton.setVisibility(View.GONE);
            return;
        }
        mPayButton.setText(mPayButtonData.getName());
        mPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                validateAndCheckout();
            }
        });

        // Each CVV edit recomputes the pay button state, because the CVV is usually the last field
        // filled.
        mCvvField.addTextChangedListener(new Utils.AfterTextChangedOnlyTextWatcher() {

            @Override
            public void afterTextChanged(final Editable s) {
                applyValidationSupport();
            }
        });

        mCvvField.setImeActionLabel(mPayButtonData.getName(), EditorInfo.IME_ACTION_GO);
        mCvvField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                // Submits on the keyboard Go action or on a hardware Enter key release; returning
                // true consumes the event, and other actions fall through to default handling.
                if ((actionId == EditorInfo.IME_ACTION_GO)
                        || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (event
                        .getAction() == KeyEvent.ACTION_UP))) {
                    validateAndCheckout();
                    return true;
                }
                return false;
            }
        });
        // Formats the card number as typed and updates the card brand icon through the updater.
        mCardNumberField.addTextChangedListener(new CardNumberTextWatcher(mCardNumberField, mCardIconUpdater));
    }

    /**
     * Sets the title only when a title view exists and the hint only when the placeholder is
     * non-empty; masked fields get password-style dots.
     */
    private void populateField(final Field fieldData, final FieldLayoutEntry fieldLayout) {
        final EditText field = fieldLayout.getField();
        if (fieldLayout.getTitle() != null) {
            fieldLayout.getTitle().setText(fieldData.getTitle());
        }

        if (!TextUtils.isEmpty(fieldData.getPlaceholderText())) {
            field.setHint(fieldData.getPlaceholderText());
        }

        if (fieldData.isMasked()) {
            field.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        final Validator v = new FieldValidator(field, fieldData.getValidation());
        mValidators.put(field, v);
        // Validates a field when it loses focus, then refreshes the pay button so the state
        // reflects the new result.
        field.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                if (!hasFocus) {
                    mValidators.get(field).validate();
                    applyValidationSupport();
                }
            }
        });
    }

    /**
     * The button is toggled only when the server data asks for validation support; otherwise it
     * stays enabled and validation happens on submit.
     */
    private void applyValidationSupport() {
        if (mPayButtonData != null && mPayButtonData.isApplyValidation()) {
            mPayButton.setEnabled(isFormValid());
        }
    }

    /**
     * Calls validate on every field without stopping at the first failure, so every invalid field
     * is validated, not only the first.
     */
    private boolean validate() {
        boolean valid = true;
        for (final EditText field : mValidators.keySet()) {
            if (!mValidators.get(field).validate()) {
                valid = false;
            }
        }
        return valid;
    }

    private void validateAndCheckout() {
        // The expiry check runs first; if it fails, the && skips the per-field validation. The
        // checkout handler owns a processing dialog that shows progress for the first request.
        if (mExpiryValidator.validate() && validate()) {
            CoreState.getBus().post(new SendCheckoutRequestEvent(Directive.SEND_TXGW_CHECKOUT,
                    new CheckoutResponseHandler(ProgressDialogHelper.getProcessingDialog(getActivity())), null));
        // Reached only when the request was posted, so an invalid form leaves the keyboard open
        // for corrections.
        KeyboardUtils.hideKeyboard(getActivity());
        }
    }

    /**
     * Runs after a successful checkout and reads the fields' current text. The card JSON is
     * RSA-encrypted with the key built from the checkout's public key and Base64-encoded, so only
     * the encrypted string leaves this class.
     */
    void sendManualEntryRequest(final CheckoutResponseData checkoutResponseData,
                                final RpcEventProgressHelper.RpcEventHandler responseHandler) {
        final JSONObject details = createCardDetails
                (mCardNumberField.getText().toString(),
                        mExpireYearField.getText().toString(),
                        mExpireMonthField.getText().toString(),
                        mCvvField.getText().toString());
        final String requestData = RSAUtils.encryptAndBase64(
                RSAUtils.getKey(checkoutResponseData.getPublicKey()), details.toString());
        final Directive directive = getManualEntryDirective();
        CoreState.getBus().post(new SendManualEntryRequestEvent(requestData,
                checkoutResponseData,
                directive, responseHandler));
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // State is restored before the arguments are injected, and both must happen before the
        // screen data is read below.
        Icepick.restoreInstanceState(this, savedInstanceState);
        ManualEntryFragmentBuilder.injectArguments(this);
        // Uses only the first section's field set and expects it to contain a number field,
        // because its accessories feed the card icon.
        mFieldSet = mScreenData.getSections().get(0).getFieldset();
        mPayButtonData = mScreenData.getButton(REF_PAY_BUTTON);
        mAccessories = mFieldSet.getField(FieldSet.DisplayType.NUMBER).getAccessories();
        mValidators = new HashMap<>();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // A feature flag chooses between two layouts, and both must provide the same view ids.
        final int layout = FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0") ?
                R.layout.fragment_manual_entry : R.layout.fragment_manual_entry_legacy;
        final View rootView = inflater.inflate(layout, container,
                false);
        // Order matters: views first, then the validators that need them, then the listeners, then
        // the initial button state.
        findComponents(rootView);
        addBasicValidation(rootView);
        populateComponents();
        applyValidationSupport();
        // Tells the payment controller that the manual-entry API is in use.
        CoreState.Instance().getPaymentController().setApi(Directive.Api.TXGW_MANUAL_ENTRY);

        KeyboardUtils.showKeyboard(mCardNumberField);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public String getTitle() {
        // Null until screen data exists.
        return (mScreenData != null) ? mScreenData.getTitle() : null;
    }

    /**
     * Handles the first step; on success it starts the second step, the manual-entry request, with
     * a new processing dialog.
     */
    private class CheckoutResponseHandler extends RpcEventProgressHelper.ResponseProgressHandler<rpcEventCheckout> {

        private CheckoutResponseHandler(final Dialog dialog) {
            super(dialog);
        }

        @Override
        public void onError(final rpcEvent event) {
            failTransaction();
        }

        @Override
        public void onSuccess(final rpcEventCheckout response) {
            sendManualEntryRequest(response.getCheckoutResponseData(), new ManualEntryResponseHandler(
                    ProgressDialogHelper.getProcessingDialog(getActivity())));
        }
    }

    /**
     * Handles the manual-entry result. A non-empty transaction id replaces the order model's id,
     * and the completion event is posted with the response's id, status and result string even
     * when that id is empty.
     */
    private class ManualEntryResponseHandler extends RpcEventProgressHelper.ResponseProgressHandler<rpcEventCheckout> {

        public ManualEntryResponseHandler(final Dialog dialog) {
            super(dialog);
        }


        @Override
        public void onError(final rpcEvent event) {
            failTransaction();
        }

        @Override
        public void onSuccess(final rpcEventCheckout response) {
            if (!TextUtils.isEmpty(response.getTxId())) {
                OrderModel.Instance().setTransactionId(response.getTxId());
            }
            CoreState.getBus().post(new CompleteTransactionEvent(response.getTxId(),
                    response.getTransactionStatus(), response.getResultString()));
        }
    }

    /**
     * Pairs an optional title view with its input field so populateField can treat every field the
     * same way.
     */
    private class FieldLayoutEntry {
        private final TextView mTitle;
        private final EditText mField;

        private EditText getField() {
            return mField;
        }

        private TextView getTitle() {
            return mTitle;
        }

        private FieldLayoutEntry(final TextView title, final EditText field) {
            mTitle = title;
            mField = field;
        }
    }

}
