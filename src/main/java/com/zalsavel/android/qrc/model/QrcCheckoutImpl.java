/*
 * Immutable checkout that carries products, optional discounts, a service charge, references and a
 * timestamp, and parcels them. writeToParcel writes a product count and each product, then a
 * flagged discount list, then the service charge, the references and the timestamp;
 * CheckoutCreator reads the same sequence back. Nested objects travel with writeParcelable, so
 * each restores through its own creator.
 */
package com.zalsavel.android.qrc.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public final class QrcCheckoutImpl extends QrcCheckout {
    public static final Creator<QrcCheckoutImpl> CREATOR = new CheckoutCreator();
    private final List<Product> products;
    private final List<Discount> discounts;
    private final ServiceCharge serviceCharge;
    private final QrcReferences references;
    private final long timestamp;

    /**
     * The casts only change the static type and copy nothing, so this object keeps the caller's
     * list instances.
     */
    public QrcCheckoutImpl(List<? extends Product> products, List<? extends Discount> discounts, ServiceCharge serviceCharge, QrcReferences references, long timestamp) {
        this.products = (List<Product>) products;
        this.discounts = (List<Discount>) discounts;
        this.serviceCharge = serviceCharge;
        this.references = references;
        this.timestamp = timestamp;
    }

    @Override
    public List<Discount> getDiscounts() {
        return discounts;
    }

    @Override
    public List<Product> getProducts() {
        return products;
    }

    @Override
    public QrcReferences getReferences() {
        return references;
    }

    @Override
    public ServiceCharge getServiceCharge() {
        return serviceCharge;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Products get a count but no presence flag, so the list must be non-null; calling size()
        // on null throws a NullPointerException here.
        int length = products.size();
        dest.writeInt(length);

        // writeParcelable records each element's class name, which lets the reader rebuild the
        // concrete product subtype.
        for (Product product : products) {
            dest.writeParcelable(product, flags);
        }

        // Layout is 0 for a null list, or 1, the size, then each item; two discounts write 1, 2,
        // d1, d2, and an empty list writes 1, 0.
        if (discounts == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeInt(discounts.size());

            for (Discount discount : discounts) {
                dest.writeParcelable(discount, flags);
            }
        }

        // The service charge and references take no flag because writeParcelable encodes null on
        // its own.
        dest.writeParcelable(serviceCharge, flags);

        dest.writeParcelable(references, flags);

        dest.writeLong(timestamp);
    }

    private static final class CheckoutCreator implements Parcelable.Creator<QrcCheckoutImpl> {
        @Override
        public QrcCheckoutImpl createFromParcel(Parcel source) {
            // Reads must mirror writeToParcel exactly. The count sizes the ArrayList and bounds
            // the loop, so a count of 0 yields an empty list, never null.
            int productCount = source.readInt();
            List<Product> products = new ArrayList<>(productCount);
            for (int index = 0; index != productCount; index++) {
                // This class's loader is passed so readParcelable can find the concrete element
                // classes.
                products.add(source.readParcelable(QrcCheckoutImpl.class.getClassLoader()));
            }

            // Discounts are optional and prefixed with a presence flag
            List<Discount> discounts;
            if (source.readInt() == 0) {
                discounts = null;
            } else {
                int discountCount = source.readInt();
                discounts = new ArrayList<>(discountCount);
                for (int index = 0; index != discountCount; index++) {
                    discounts.add(source.readParcelable(QrcCheckoutImpl.class.getClassLoader()));
                }
            }

            // Each cast assumes the sender wrote the matching subtype at this position; a
            // different type would throw a ClassCastException.
            ServiceCharge serviceCharge = (ServiceCharge) source.readParcelable(QrcCheckoutImpl.class.getClassLoader());
            QrcReferences references = (QrcReferences) source.readParcelable(QrcCheckoutImpl.class.getClassLoader());
            long timestamp = source.readLong();
            // The lists handed over here are new ArrayLists built by the reader, not the sender's
            // instances.
            return new QrcCheckoutImpl(products, discounts, serviceCharge, references, timestamp);
        }

        @Override
        public QrcCheckoutImpl[] newArray(int size) {
            return new QrcCheckoutImpl[size];
        }
    }
}
