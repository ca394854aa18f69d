package com.fenvevo.merchant.validators;

/**
 * Checks a form's input: isValid only tells, validate also shows the error on the field.
 */
public interface Validator {
    boolean isValid();

    boolean validate();
}
