package com.fenvevo.merchant.validators;

import android.widget.EditText;

import java.util.Calendar;

/**
 * Checks that the card has not expired: a card is good to the end of its expiry month. The month
 * and year fields' own checks come first (a missing check counts as passed); an expired card shows
 * the message on the year field.
 */
public class ExpiryValidator implements Validator {
    private final Validator mMonthValidator;
    private final EditText mMonthField;
    private final Validator mYearValidator;
    private final EditText mYearField;
    private final String mExpiredMessage;

    public ExpiryValidator(Validator monthValidator, EditText monthField, Validator yearValidator,
                           EditText yearField, String expiredMessage) {
        mMonthValidator = monthValidator;
        mMonthField = monthField;
        mYearValidator = yearValidator;
        mYearField = yearField;
        mExpiredMessage = expiredMessage;
    }

    @Override
    public boolean isValid() {
        if ((mMonthValidator != null && !mMonthValidator.isValid()) || (mYearValidator != null && !mYearValidator.isValid())) {
            return false;
        }
        return !isExpired();
    }

    @Override
    public boolean validate() {
        if ((mMonthValidator != null && !mMonthValidator.validate()) | (mYearValidator != null && !mYearValidator.validate())) {
            return false;
        }
        boolean expired = isExpired();
        mYearField.setError(expired ? mExpiredMessage : null);
        return !expired;
    }

    private boolean isExpired() {
        int month;
        int year;
        try {
            month = Integer.parseInt(mMonthField.getText().toString().trim());
            year = Integer.parseInt(mYearField.getText().toString().trim());
        } catch (NumberFormatException e) {
            return true;
        }
        if (year < 100) {
            year += 2000;
        }
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        int thisMonth = now.get(Calendar.MONTH) + 1;
        return year < thisYear || (year == thisYear && month < thisMonth);
    }
}
