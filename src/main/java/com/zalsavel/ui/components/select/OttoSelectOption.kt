/*
 * Holds one select option and writes it to, and reads it from, a Parcel in a fixed field order,
 * with a 0 or 1 flag before the nullable icon and state. Equality and hashCode cover all five
 * fields, including the mutable state, so changing state alters the hash of an option already used
 * as a hash key.
 */
package com.zalsavel.ui.components.select

import android.os.Parcel
import android.os.Parcelable
import java.util.UUID
import ui.select.OptionState

class OttoSelectOption(
  val name: String,
  val description: String?,
  val iconResId: Int?,
  var state: OptionState?,
  val uuid: UUID
) : Parcelable {

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is OttoSelectOption) return false

    if (name != other.name) return false
    if (description != other.description) return false
    if (iconResId != other.iconResId) return false
    if (state != other.state) return false
    if (uuid != other.uuid) return false

    return true
  }

  override fun hashCode(): Int {
    var result = name.hashCode()
    result = 31 * result + (description?.hashCode() ?: 0)
    result = 31 * result + (iconResId?.hashCode() ?: 0)
    result = 31 * result + (state?.hashCode() ?: 0)
    result = 31 * result + uuid.hashCode()
    return result
  }

  override fun toString(): String {
    return "OttoSelectOption(name=$name, description=$description, iconResId=$iconResId, state=$state, uuid=$uuid)"
  }

  override fun describeContents(): Int {
    return 0
  }

  /**
   * The order is name, description, icon flag and value, state flag and name, then the UUID;
   * createFromParcel must read the same order.
   */
  override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
    out.writeString(name)
    out.writeString(description)
    if (iconResId == null) {
      out.writeInt(0)
    } else {
      out.writeInt(1)
      out.writeInt(iconResId)
    }

    if (state == null) {
      out.writeInt(0)
    } else {
      out.writeInt(1)
      // Stored by constant name and read back with OptionState.valueOf, which throws for a name
      // with no matching constant.
      out.writeString(state!!.name)
    }

    out.writeSerializable(uuid)
  }

  companion object CREATOR : Parcelable.Creator<OttoSelectOption> {
    override fun createFromParcel(parcel: Parcel): OttoSelectOption {
      // Asserted non-null because writeToParcel always writes the non-null name.
      val name = parcel.readString()!!
      val description = parcel.readString()

      val iconResId = if (parcel.readInt() == 0) {
        null
      } else {
        parcel.readInt()
      }

      val state = if (parcel.readInt() == 0) {
        null
      } else {
        OptionState.valueOf(parcel.readString()!!)
      }

      val uuid = parcel.readSerializable() as UUID

      return OttoSelectOption(name, description, iconResId, state, uuid)
    }

    override fun newArray(size: Int): Array<OttoSelectOption?> {
      return arrayOfNulls(size)
    }
  }

}
