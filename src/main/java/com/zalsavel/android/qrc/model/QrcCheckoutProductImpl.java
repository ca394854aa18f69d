/*
 * Immutable checkout product with identity, pricing, tax, display and inventory fields, all
 * parcelable. writeToParcel writes the fields in one fixed order, and ProductCreator reads them
 * back in exactly that order before calling the constructor. Strings go through writeString, which
 * stores null directly. The boxed count and taxable fields and the taxRates list each get an int
 * presence flag, the nested discount uses writeParcelable, and price and version are raw
 * primitives.
 */
package com.zalsavel.android.qrc.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public final class QrcCheckoutProductImpl extends QrcCheckout.Product {
    public static final Creator<QrcCheckoutProductImpl> CREATOR = new ProductCreator();
    /**
     * The string fields may be null, since both writeString and readString carry null through.
     */
    private final String id;
    private final String sku;
    private final String name;
    /**
     * Price is a primitive double with no flag, so it is always written and read even when it is
     * zero.
     */
    private final double price;
    /**
     * The discount may be null, because writeParcelable and readParcelable encode null themselves.
     */
    private final Discount discount;
    private final long version;
    /**
     * The tax rate list may be null, unlike QrcCheckoutImpl's products, because it is written with
     * a presence flag.
     */
    private final List<TaxRate> taxRates;
    private final String group;
    private final String subtitle;
    private final String type;
    private final Long count;
    private final String label;
    private final String brand;
    private final String uuid;
    private final String barcode;
    private final String description;
    private final String category;
    private final String imageUrl;
    private final String note;
    private final String unit;
    private final Boolean taxable;

    /**
     * The argument order here is the order ProductCreator passes its reads in, which differs from
     * the field order in the Parcel only by naming, not by position.
     */
    public QrcCheckoutProductImpl(String id, String sku, String name, double price, Discount discount, long version, List<? extends TaxRate> taxRates, String group, String subtitle, String type, Long count, String label, String brand, String uuid, String barcode, String description, String category, String imageUrl, String note, String unit, Boolean taxable) {
        this.id = id;
        this.sku = sku;
        this.name = name;
        this.price = price;
        this.discount = discount;
        this.version = version;
        // This unchecked cast copies nothing, so the product shares the caller's list instance.
        this.taxRates = (List<TaxRate>) taxRates;
        this.group = group;
        this.subtitle = subtitle;
        this.type = type;
        this.count = count;
        this.label = label;
        this.brand = brand;
        this.uuid = uuid;
        this.barcode = barcode;
        this.description = description;
        this.category = category;
        this.imageUrl = imageUrl;
        this.note = note;
        this.unit = unit;
        this.taxable = taxable;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String getSubtitle() {
        return subtitle;
    }

    @Override
    public String getGroup() {
        return group;
    }

    @Override
    public List<TaxRate> getTaxRates() {
        return taxRates;
    }

    @Override
    public String getBrand() {
        return brand;
    }

    @Override
    public String getUnit() {
        return unit;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public String getCategory() {
        return category;
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public double getPrice() {
        return price;
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    @Override
    public String getSku() {
        return sku;
    }

    @Override
    public String getNote() {
        return note;
    }

    @Override
    public Boolean getTaxable() {
        return taxable;
    }

    @Override
    public long getVersion() {
        return version;
    }

    @Override
    public String getBarcode() {
        return barcode;
    }

    @Override
    public Discount getDiscount() {
        return discount;
    }

    @Override
    public Long getCount() {
        return count;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order of writes below is the wire format, so adding, removing or reordering a field here
     * needs the same change in ProductCreator.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(sku);
        dest.writeString(name);
        dest.writeDouble(price);
        // The discount goes in as a Parcelable with its class name, so any Product.Discount
        // subtype with a CREATOR can be restored.
        dest.writeParcelable(discount, flags);
        dest.writeLong(version);

        // Null writes a single 0; otherwise 1, the size, then each rate, so two tax rates write 1,
        // 2, r1, r2.
        if (taxRates == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeInt(taxRates.size());

            for (TaxRate taxRate : taxRates) {
                dest.writeParcelable(taxRate, flags);
            }
        }

        dest.writeString(group);
        dest.writeString(subtitle);
        dest.writeString(type);

        // A present count writes 1 and the long value, so a count of 3 becomes 1, 3L, and null
        // becomes just 0.
        if (count == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeLong(count);
        }

        dest.writeString(label);
        dest.writeString(brand);
        dest.writeString(uuid);
        dest.writeString(barcode);
        dest.writeString(description);
        dest.writeString(category);
        dest.writeString(imageUrl);
        dest.writeString(note);
        dest.writeString(unit);

        // Taxable takes two ints when present: 1 as the flag, then 1 for true or 0 for false, so
        // false writes 1, 0 and null writes only 0.
        if (taxable == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeInt(taxable ? 1 : 0);
        }
    }

    private static final class ProductCreator implements Parcelable.Creator<QrcCheckoutProductImpl> {
        @Override
        public QrcCheckoutProductImpl createFromParcel(Parcel source) {
            // Each local is read in the same position writeToParcel wrote it; reading one field
            // out of order shifts every later read.
            String id = source.readString();
            String sku = source.readString();
            String name = source.readString();
            double price = source.readDouble();
            Discount discount = (Discount) source.readParcelable(QrcCheckoutProductImpl.class.getClassLoader());
            long version = source.readLong();
            List<TaxRate> taxRates;
            // Flag 0 gives a null list, while a count of 0 after flag 1 gives an empty list.
            if (source.readInt() == 0) {
                taxRates = null;
            } else {
                int taxRateCount = source.readInt();
                taxRates = new ArrayList<>(taxRateCount);
                for (int index = 0; index != taxRateCount; index++) {
                    taxRates.add(source.readParcelable(QrcCheckoutProductImpl.class.getClassLoader()));
                }
            }
            String group = source.readString();
            String subtitle = source.readString();
            String type = source.readString();
            // Flag 0 maps to null; otherwise the next long is boxed as the count.
            Long count = source.readInt() == 0 ? null : Long.valueOf(source.readLong());
            String label = source.readString();
            String brand = source.readString();
            String uuid = source.readString();
            String barcode = source.readString();
            String description = source.readString();
            String category = source.readString();
            String imageUrl = source.readString();
            String note = source.readString();
            String unit = source.readString();
            // The first int is the presence flag and the second is the value, where any non-zero
            // reads as true.
            Boolean taxable = source.readInt() == 0 ? null : Boolean.valueOf(source.readInt() != 0);
            return new QrcCheckoutProductImpl(id, sku, name, price, discount, version, taxRates, group, subtitle,
                    type, count, label, brand, uuid, barcode, description, category, imageUrl, note, unit, taxable);
        }

        @Override
        public QrcCheckoutProductImpl[] newArray(int size) {
            return new QrcCheckoutProductImpl[size];
        }
    }
}
