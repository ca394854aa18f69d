package com.fenvevo.merchant.reader.api;

/**
 * The card-reader SDK's login request: the affiliate key of the app that asks the merchant to sign in.
 */
public final class SumUpLogin {
    private final String affiliateKey;

    private SumUpLogin(String affiliateKey) {
        this.affiliateKey = affiliateKey;
    }

    public static Builder builder(String affiliateKey) {
        return new Builder(affiliateKey);
    }

    public String getAffiliateKey() {
        return affiliateKey;
    }

    public static final class Builder {
        private final String affiliateKey;

        Builder(String affiliateKey) {
            this.affiliateKey = affiliateKey;
        }

        public SumUpLogin build() {
            return new SumUpLogin(affiliateKey);
        }
    }
}
