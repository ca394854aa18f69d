/*
 * Builds the JSON text sent for one shift's data, together with vehicle, organization and client
 * identification.
 */
package gardaria.quanetro

import kotlinx.serialization.json.JsonPrimitive

class ShiftReport(private val quanetroType: MeterModel, private val shiftData: String, private val vehicleId: String = "", private val organizationId: String = "", private val organizationName: String = "", private val quanetroBrand: ApiVendor, private val shiftDataEncoding: PayloadEncoding, private val client: String) {

    /**
     * String values go through JsonPrimitive, which quotes and escapes them; brand, type and
     * encoding are put inside quotes through toString without escaping. trim removes only the
     * outer whitespace, so inner indentation stays.
     */
    fun toJson() =
        """
            {
                "registrationNumber": ${JsonPrimitive(vehicleId)},
                "organizationNumber": ${JsonPrimitive(organizationId)},
                "organizationName": ${JsonPrimitive(organizationName)},
                "quanetroBrand": "$quanetroBrand",
                "quanetroType": "$quanetroType",
                "shiftDataEncoding": "$shiftDataEncoding",
                "shiftData": ${JsonPrimitive(shiftData)},
                "client": ${JsonPrimitive(client)}
            }
            """.trim()
}
