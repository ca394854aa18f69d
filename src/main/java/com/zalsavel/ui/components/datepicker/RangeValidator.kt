/*
 * Date validator for the Material date picker that accepts only dates between two stored bounds
 * and can be parceled with them.
 */
package com.zalsavel.ui.components.datepicker

import android.os.Parcel
import android.os.Parcelable

import com.google.android.material.datepicker.CalendarConstraints

class RangeValidator(
    private var minDate: Long = 0,
    private var maxDate: Long = 0
) : CalendarConstraints.DateValidator {

    override fun isValid(date: Long): Boolean {
        // Both ends are inclusive. With bounds 100 and 200, the dates 100 and 200 pass and 201
        // fails. If minDate is greater than maxDate, no date passes.
        return date in minDate..maxDate
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(minDate)
        parcel.writeLong(maxDate)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RangeValidator> = object : Parcelable.Creator<RangeValidator> {
            override fun createFromParcel(parcel: Parcel): RangeValidator {
                // Kotlin evaluates arguments left to right, so the first long read becomes
                // minDate, matching the order in writeToParcel.
                return RangeValidator(parcel.readLong(), parcel.readLong())
            }

            override fun newArray(size: Int): Array<RangeValidator?> {
                return arrayOfNulls(size)
            }
        }
    }
}
