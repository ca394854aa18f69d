package com.fenvevo.merchant.ui.Interfaces;

/**
 * A checkout host that shows the title of the checkout screen in front.
 */
public interface CheckoutScreenTitleChangeListener {
    void onScreenTitleChange(String title);
}
