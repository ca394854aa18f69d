/*
 * Holds one checkout request that cannot change once built. Callers set values on a Builder and
 * call build, which rejects a request without a total or a currency. SumUpAPI.checkout copies the
 * getters into intent extras: the total as its plain string, the currency by its constant name,
 * and the title and receipt number only when they are not null.
 */
package com.fenvevo.merchant.reader.api;

import java.math.BigDecimal;

/**
 * The card-reader SDK's checkout request: total, currency, title and where to send an
 * SMS receipt.
 */
public final class SumUpPayment {
    /**
     * The checkout sends name() of the chosen constant as the currency extra, so renaming or
     * removing a constant changes what the checkout screen receives.
     */
    public enum Currency {
        BGN, BRL, CHF, CLP, CZK, DKK, EUR, GBP, HUF, NOK, PLN, RON, SEK, USD
    }

    /**
     * Sent with toPlainString, so a total made as new BigDecimal("1E+1") reaches the checkout as
     * "10".
     */
    private final BigDecimal total;
    private final Currency currency;
    private final String title;
    private final String receiptSMS;

    /**
     * Copies the builder's values, so setting the builder again after build leaves this payment as
     * it was.
     */
    private SumUpPayment(Builder b) {
        this.total = b.total;
        this.currency = b.currency;
        this.title = b.title;
        this.receiptSMS = b.receiptSMS;
    }

    public static Builder builder() {
        return new Builder();
    }

    public BigDecimal getTotal() {
        return total;
    }

    public Currency getCurrency() {
        return currency;
    }

    public String getTitle() {
        return title;
    }

    public String getReceiptSMS() {
        return receiptSMS;
    }

    public static final class Builder {
        private BigDecimal total;
        private Currency currency;
        private String title;
        private String receiptSMS;

        public Builder total(BigDecimal total) {
            this.total = total;
            return this;
        }

        public Builder currency(Currency currency) {
            this.currency = currency;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder receiptSMS(String phone) {
            this.receiptSMS = phone;
            return this;
        }

        /**
         * Only total and currency are checked: a builder given just a total of 5.00 throws here.
         * Title and receipt number may stay null.
         */
        public SumUpPayment build() {
            if (total == null || currency == null) {
                throw new IllegalArgumentException("total and currency are required");
            }
            return new SumUpPayment(this);
        }
    }
}
