/*
 * Parcelable payment contract with id, currency, method, type, timestamp, an optional commission
 * and details.
 */
package com.zalsavel.android.qrc.model;

import android.os.Parcelable;

public interface QrcPayment extends Parcelable {

    interface Commission extends Parcelable {

        interface Model extends Parcelable {

        }

        /**
         * The fee is boxed and may be null; QrcPaymentCommissionImpl flags it in the Parcel.
         */
        Long getFee();
    }


    interface Details extends Parcelable {

        String getDescription();
    }

    String getId();

    Commission getCommission();

    Details getDetails();

    String getCurrency();

    String getMethod();

    String getType();

    long getTimestamp();
}
