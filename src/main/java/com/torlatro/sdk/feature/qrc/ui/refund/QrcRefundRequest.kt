/*
 * Holds the payment type, refund type and two reference strings of one refund, and flattens them
 * into a Parcel and back. writeToParcel and CREATOR must keep the same field order.
 */
package com.torlatro.sdk.feature.qrc.ui.refund

import android.os.Parcel
import android.os.Parcelable
import com.torlatro.sdk.feature.qrc.model.QrcPaymentType
import com.torlatro.sdk.feature.qrc.refund.RefundType

class QrcRefundRequest(
  internal val paymentType: QrcPaymentType,
  internal val refundType: RefundType,
  private val paymentReference: String,
  private val refundReference: String
) : Parcelable {

  override fun describeContents(): Int = 0

  /**
   * Fields are written in the order createFromParcel reads them: two parcelables, then the payment
   * reference, then the refund reference.
   */
  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeParcelable(paymentType, flags)
    dest.writeParcelable(refundType, flags)
    dest.writeString(paymentReference)
    dest.writeString(refundReference)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<QrcRefundRequest> = object : Parcelable.Creator<QrcRefundRequest> {

      // Each !! throws NullPointerException when a read yields null, rather than building a
      // partial request.
      override fun createFromParcel(source: Parcel) = QrcRefundRequest(
        source.readParcelable<QrcPaymentType>(QrcRefundRequest::class.java.classLoader)!!,
        source.readParcelable<RefundType>(QrcRefundRequest::class.java.classLoader)!!,
        source.readString()!!,
        source.readString()!!
      )

      override fun newArray(size: Int): Array<QrcRefundRequest?> {
        return arrayOfNulls(size)
      }
    }
  }
}
