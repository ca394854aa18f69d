/*
 * Abstract, parcelable model of a checkout: lists of products and discounts, a service charge, a
 * references map and a timestamp. Nested abstract types cover a checkout-level discount, a
 * product, a product's own discount, a product tax rate and a service charge. Concrete subclasses
 * hold the values and write them to a Parcel. Most nested types also carry an empty Companion
 * class whose only work is being built once in a static block. Boxed return types (Long, Double,
 * Boolean) signal values that may be null, while primitives (price, version, rate, timestamp)
 * always hold a number.
 */
package com.zalsavel.android.qrc.model;

import android.os.Parcelable;

import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class QrcCheckout implements Parcelable {
    static {
        // The new Companion is not stored anywhere, and Companion has no fields or methods, so
        // this block only runs its constructor when the class is loaded.
        new Companion(null);
    }

    public static abstract class Discount implements Parcelable {
        static {
            new Companion(null);
        }

        public static final class Companion {
            private Companion() {
            }

            /**
             * The marker argument is ignored (the static block passes null); this constructor just
             * delegates to the private one.
             */
            public Companion(DefaultConstructorMarker marker) {
                this();
            }
        }

        /**
         * Amount and percentage are boxed and so may be null; QrcCheckoutDiscountImpl writes a
         * presence flag before each.
         */
        public abstract Long getAmount();

        public abstract String getLabel();

        public abstract Double getPercentage();
    }

    public static abstract class Product implements Parcelable {
        static {
            new Companion(null);
        }

        /**
         * A product's discount has only amount and percentage, with no label and no Companion,
         * unlike the checkout-level Discount.
         */
        public static abstract class Discount implements Parcelable {
            public abstract Long getAmount();

            public abstract Double getPercentage();
        }

        public static abstract class TaxRate implements Parcelable {
            static {
                new Companion(null);
            }

            public static final class Companion {
                private Companion() {
                }

                public Companion(DefaultConstructorMarker marker) {
                    this();
                }
            }

            public abstract String getName();

            /**
             * The rate is a primitive double, so every tax rate has a number; only the name can be
             * null.
             */
            public abstract double getRate();
        }

        public static final class Companion {
            private Companion() {
            }

            public Companion(DefaultConstructorMarker marker) {
                this();
            }
        }

        public abstract String getBarcode();

        public abstract String getBrand();

        public abstract String getCategory();

        /**
         * Count and taxable are boxed and may be null, whereas price and version are primitives
         * and always present.
         */
        public abstract Long getCount();

        public abstract String getDescription();

        public abstract Discount getDiscount();

        public abstract String getGroup();

        public abstract String getId();

        public abstract String getImageUrl();

        public abstract String getLabel();

        public abstract String getName();

        public abstract String getNote();

        public abstract double getPrice();

        public abstract String getSku();

        public abstract String getSubtitle();

        public abstract List<TaxRate> getTaxRates();

        public abstract Boolean getTaxable();

        public abstract String getType();

        public abstract String getUnit();

        public abstract String getUuid();

        public abstract long getVersion();
    }

    public static abstract class ServiceCharge implements Parcelable {
        static {
            new Companion(null);
        }

        public static final class Companion {
            private Companion() {
            }

            public Companion(DefaultConstructorMarker marker) {
                this();
            }
        }

        public abstract Long getAmount();

        public abstract String getLabel();

        public abstract Double getMaxAmount();

        public abstract Double getPercentage();

        /**
         * Rate is a primitive and so always has a value, while amount, maxAmount and percentage
         * are boxed and may be null.
         */
        public abstract double getRate();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * In QrcCheckoutImpl the discounts list may be null, but products must be non-null or writing
     * the checkout to a Parcel fails.
     */
    public abstract List<Discount> getDiscounts();

    public abstract List<Product> getProducts();

    public abstract QrcReferences getReferences();

    public abstract ServiceCharge getServiceCharge();

    public abstract long getTimestamp();
}
