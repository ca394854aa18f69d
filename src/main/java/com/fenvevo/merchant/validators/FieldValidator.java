package com.fenvevo.merchant.validators;

import android.widget.EditText;

import com.fenvevo.merchant.serverdriven.model.Validation;
import com.fenvevo.merchant.util.StringUtils;

/**
 * Checks a field against the backend's validation: the input, spaces removed, must be there and
 * match the pattern in full (any non-empty input when there is no pattern). A failed check shows
 * the validation's message on the field; a passed one clears it.
 */
public class FieldValidator implements Validator {
    private final EditText mField;
    private final Validation mValidation;

    public FieldValidator(EditText field, Validation validation) {
        mField = field;
        mValidation = validation;
    }

    @Override
    public boolean isValid() {
        String input = StringUtils.removeWhiteSpaces(mField.getText().toString());
        if (input.isEmpty()) {
            return false;
        }
        return mValidation == null || mValidation.getRegex() == null || input.matches(mValidation.getRegex());
    }

    @Override
    public boolean validate() {
        boolean valid = isValid();
        mField.setError(valid ? null : (mValidation != null ? mValidation.getErrorMessage() : null));
        return valid;
    }
}
