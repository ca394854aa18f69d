/*
 * Carries the device details reported for the "SG" command. These include vehicle and driver
 * identifiers, meter state, the parts of the firmware version, hardware model, money precision,
 * tariff checksum and the MES figures. The class only stores values and runs no checks. Its custom
 * toString prints every field except firmwareDetails.
 */
package app.messages

import app.protocol.CommandException
import app.protocol.DeviceInfo
import app.protocol.HardwareModel
import app.protocol.TaxiState
import app.protocol.UnsignedByte
import app.protocol.UnsignedInt
import app.protocol.UnsignedShort

/**
 * Any combination of values is accepted as given. moneyDecimalDigits has the DecimalDigits type
 * that Trip.toTripRecord takes as its precision.
 */
class GeneralInformation(
   val vehicleID: String,
   val driverID: UnsignedInt,
   val meterStatus: TaxiState,
   val releaseNumber: UnsignedByte,
   val quanetroFamilyID: UnsignedByte,
   val firmwareCoreVersion: UnsignedByte,
   val firmwareCustomCodes: UnsignedShort,
   val firmwareVersionNumber: UnsignedByte,
   val firmwareSubVersionNumber: UnsignedByte,
   val hardwareVersion: MeterModel,
   val firmwareCountryName: String,
   val firmwareDate: String,
   val dataFlashDamaged: Boolean,
   val quanetroKConstant: UnsignedInt,
   val moneyDecimalDigits: DecimalDigits,
   val tariffsCRC: UnsignedShort,
   val meterSerialDate: UnsignedInt,
   val MESQuantity: UnsignedByte,
   val MESSize: UnsignedByte,
   val firmwareName: String,
   val firmwareDetails: DeviceInfo,
   val firmware: HardwareModel,
   val firmwareRaw: String
) : CommandException("SG") {

   /**
    * Lists fields in declaration order and leaves out firmwareDetails. It wraps the String fields
    * in quotes, so empty or space-padded text stays visible in logs.
    */
   override fun toString(): String {
      return "GeneralInformation(vehicleID='$vehicleID', driverID=$driverID, meterStatus=$meterStatus, " +
         "releaseNumber=$releaseNumber, quanetroFamilyID=$quanetroFamilyID, " +
         "firmwareCoreVersion=$firmwareCoreVersion, firmwareCustomCodes=$firmwareCustomCodes, " +
         "firmwareVersionNumber=$firmwareVersionNumber, firmwareSubVersionNumber=$firmwareSubVersionNumber, " +
         "hardwareVersion=$hardwareVersion, firmwareCountryName='$firmwareCountryName', " +
         "firmwareDate='$firmwareDate', dataFlashDamaged=$dataFlashDamaged, " +
         "quanetroKConstant=$quanetroKConstant, moneyDecimalDigits=$moneyDecimalDigits, " +
         "tariffsCRC=$tariffsCRC, meterSerialDate=$meterSerialDate, MESQuantity=$MESQuantity, " +
         "MESSize=$MESSize, firmwareName='$firmwareName', firmware=$firmware, firmwareRaw='$firmwareRaw')"
   }

   companion object
}
