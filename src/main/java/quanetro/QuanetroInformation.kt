/*
 * Bundles vehicle, driver, device version, identifiers and an optional CRC header into an
 * immutable value compared field by field. equals and hashCode use the same seven fields, so equal
 * instances hash alike in sets and maps.
 */
package quanetro

import app.messages.CrcHeader
import app.protocol.DeviceInfo

/**
 * organizationNumber, kConstant and quanetroChecksums are private, so outside code sees them only
 * through equals, hashCode and toString.
 */
class QuanetroInformation(
        val vehicleID: String,
        val driverID: Int,
        val version: DeviceInfo,
        private val organizationNumber: String,
        val quanetroId: String,
        private val kConstant: String,
        private val quanetroChecksums: CrcHeader?) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is QuanetroInformation) return false

        if (vehicleID != other.vehicleID) return false
        if (driverID != other.driverID) return false
        if (version != other.version) return false
        if (organizationNumber != other.organizationNumber) return false
        if (quanetroId != other.quanetroId) return false
        if (kConstant != other.kConstant) return false
        // quanetroChecksums may be null; two nulls compare equal.
        if (quanetroChecksums != other.quanetroChecksums) return false

        return true
    }

    override fun hashCode(): Int {
        var result = vehicleID.hashCode()
        result = 31 * result + driverID
        result = 31 * result + version.hashCode()
        result = 31 * result + organizationNumber.hashCode()
        result = 31 * result + quanetroId.hashCode()
        result = 31 * result + kConstant.hashCode()
        // A null quanetroChecksums contributes 0, so hashing does not fail on it; the 31
        // multiplier makes field order matter.
        result = 31 * result + (quanetroChecksums?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "QuanetroInformation(vehicleID=$vehicleID, driverID=$driverID, version=$version, organizationNumber=$organizationNumber, quanetroId=$quanetroId, kConstant=$kConstant, quanetroChecksums=$quanetroChecksums)"
    }

}
