/*
 * Holds a product's id, title, VAT id, custom-item flag and an ordered list of prices. addPrice
 * appends a price and returns the product, so calls can be chained. The net amount, label and
 * price id getters each take a price's position in insertion order. Only the id can change after
 * construction.
 */
package com.fenvevo.merchant.Models;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * A product of the merchant's catalogue (or a custom amount typed in): id, title, VAT id, and its
 * prices, each with a price id, label and net amount.
 */
public class kcProduct {
    private int mId;
    private String mTitle;
    private int mVatId;
    private boolean mCustomItem;
    private final List<Price> mPrices = new ArrayList<>();

    /**
     * Its fields are private, yet the enclosing class may read them, which is how the price
     * getters below reach them.
     */
    public static class Price {
        private final int mId;
        private final String mLabel;
        private final BigDecimal mNetAmount;

        public Price(int id, String label, BigDecimal netAmount) {
            mId = id;
            mLabel = label;
            mNetAmount = netAmount;
        }
    }

    public kcProduct(int id, String title, int vatId, boolean customItem) {
        mId = id;
        mTitle = title;
        mVatId = vatId;
        mCustomItem = customItem;
    }

    public kcProduct addPrice(Price price) {
        mPrices.add(price);
        return this;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getVatId() {
        return mVatId;
    }

    public boolean isCustomItem() {
        return mCustomItem;
    }

    /**
     * An index outside zero to size minus one throws IndexOutOfBoundsException; with no prices
     * added, even index 0 throws.
     */
    public BigDecimal getNetBalance(int priceIndex) {
        return mPrices.get(priceIndex).mNetAmount;
    }

    public String getPriceLabelOnly(int priceIndex) {
        return mPrices.get(priceIndex).mLabel;
    }

    public int getPriceIdFrom(int priceIndex) {
        return mPrices.get(priceIndex).mId;
    }
}
