/*
 * Holds five organization text fields and a Unit-typed skip field, and passes null to
 * CommandException. It exposes the name as it is and pulls a number out of organizationId with a
 * case-insensitive pattern kept in the companion object. equals, hashCode and toString cover all
 * six fields.
 */
package app.messages

import app.protocol.CommandException

class TransporterHeader protected constructor() : CommandException(null) {

    private var organizationName: String? = null
    private var organizationAddress: String? = null
    private var organizationCity: String? = null
    private var organizationId: String? = null
    private var organizationPhone: String? = null
    /**
     * Being Unit?, skip is either null or Unit. Two instances differ on it only when one has it
     * set and the other does not.
     */
    private var skip: Unit? = null

    fun getOrganizationName() = organizationName

    /**
     * Throws if organizationId is unset. find takes the first match anywhere in the text, and a
     * missing match gives an empty string. For example, "Acme org.nr: 12-34 Ltd" gives "12-34",
     * and "orgnr12" gives "12".
     */
    fun getOrganizationNumber() = ORG_NR_PATTERN.find(organizationId!!)?.let { it.groups[1]?.value }.orEmpty()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TransporterHeader) return false

        if (organizationName != other.organizationName) return false
        if (organizationAddress != other.organizationAddress) return false
        if (organizationCity != other.organizationCity) return false
        if (organizationId != other.organizationId) return false
        if (organizationPhone != other.organizationPhone) return false
        if (skip != other.skip) return false

        return true
    }

    /**
     * Every field, skip included, may be null here; a null field hashes as zero.
     */
    override fun hashCode(): Int {
        var result = organizationName?.hashCode() ?: 0
        result = 31 * result + (organizationAddress?.hashCode() ?: 0)
        result = 31 * result + (organizationCity?.hashCode() ?: 0)
        result = 31 * result + (organizationId?.hashCode() ?: 0)
        result = 31 * result + (organizationPhone?.hashCode() ?: 0)
        result = 31 * result + (skip?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "TransporterHeader(organizationName=$organizationName, organizationAddress=$organizationAddress, organizationCity=$organizationCity, organizationID=$organizationId, organizationPhone=$organizationPhone, skip=$skip)"
    }

    companion object {

        /**
         * Each letter is matched in either case, and the dot after ORG, the colon after NR and one
         * space are all optional. ORG and NR must touch apart from that dot. The captured run
         * stops at the first character that is neither a digit nor a hyphen.
         */
        private val ORG_NR_PATTERN = "[Oo][Rr][Gg]\\.?[Nn][Rr]:? ?([0123456789-]+)".toRegex()
    }
}
