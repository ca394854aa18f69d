package com.fenvevo.merchant.validators;

import android.text.Editable;
import android.widget.EditText;

import com.fenvevo.merchant.ui.CardIconUpdater;
import com.fenvevo.merchant.util.StringUtils;
import com.fenvevo.merchant.util.Utils;

/**
 * While the card number is typed, the card scheme's picture follows the digits so far and any
 * error shown on the field goes away.
 */
public class CardNumberTextWatcher extends Utils.AfterTextChangedOnlyTextWatcher {
    private final EditText mField;
    private final CardIconUpdater mCardIconUpdater;

    public CardNumberTextWatcher(EditText field, CardIconUpdater cardIconUpdater) {
        mField = field;
        mCardIconUpdater = cardIconUpdater;
    }

    @Override
    public void afterTextChanged(Editable s) {
        mField.setError(null);
        mCardIconUpdater.updateDrawableForInput(StringUtils.removeWhiteSpaces(s.toString()));
    }
}
