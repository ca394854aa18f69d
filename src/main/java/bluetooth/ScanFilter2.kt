/*
 * Immutable scan filter that only its nested builder can create, matching scan results by an
 * optional service UUID and an optional address. Equality and hashing cover the transport type as
 * well, so equal filters compare and hash alike.
 */
package bluetooth

import java.util.UUID

class ScanFilter2 private constructor(val type: TransportType, val serviceUuid: UUID?, val address: String?) {
    /**
     * Internal, so only this module can build filters; the setters return the builder for
     * chaining, and a later call overwrites an earlier one.
     */
    internal class ScanFilterBuilder(private val type: TransportType) {
        private var serviceUuid: UUID? = null
        private var address: String? = null
        fun setServiceUuid(service: UUID): ScanFilterBuilder {
            serviceUuid = service
            return this
        }

        fun setAddress(address: String): ScanFilterBuilder {
            this.address = address
            return this
        }

        fun build(): ScanFilter2 {
            return ScanFilter2(type, serviceUuid, address)
        }
    }

    /**
     * A null criterion matches anything, and type plays no part here. With both set, a result
     * passes only if its UUID list contains the service and its address is equal, compared
     * case-sensitively; for example, a set address against a null result.address fails.
     */
    fun matches(result: ScanResult2): Boolean {
        if (serviceUuid != null && !result.serviceUuids.contains(serviceUuid)) {
            return false
        }

        return if (address == null) {
            true
        } else address == result.address
    }

    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }

        if (other is ScanFilter2) {
            return type == other.type && serviceUuid == other.serviceUuid && address == other.address
        }

        return false
    }

    /**
     * Combines the fields with the usual multiplier of 31 and hashes null as 0, so it agrees with
     * equals.
     */
    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + (serviceUuid?.hashCode() ?: 0)
        result = 31 * result + (address?.hashCode() ?: 0)
        return result
    }
}
