/*
 * Sends signed shift data to the Gardaria server as a JSON ShiftReport over HTTP POST,
 * authenticated by an API key header. The public upload methods base64-encode the raw shift bytes,
 * build a report and pass it to uploadShiftDataWithRetry, which calls uploadShiftData up to four
 * times with 5 s pauses. uploadShiftData turns I/O failures and non-200 responses into
 * ApiException subtypes. Authorization errors end the upload at once, while other ApiExceptions
 * are collected and rethrown together after the last attempt.
 */
package gardaria.quanetro

import app.logging2.Log2
import app.messages.SignedShiftData
import app.util2.Base642
import kotlinx.coroutines.delay
import java.io.IOException
import java.net.URL

private const val TAG = "GardariaShiftAPI"

class GardariaShiftAPI(
    private val httpClient: GardariaHTTPClient,
    private var config: GardariaConfig
) {
    companion object

    /**
     * Rebuilt from config on every access, so a changed baseUrl takes effect on the next upload.
     */
    private val shiftUrl: URL
        get() = URL("${config.baseUrl}/api/v1/shift")

    private val authHeaders
        get() = mapOf(
            "x-api-key" to config.apiKey
        )

    private suspend fun uploadShiftData(uploadShiftDto: ShiftReport) {
        val url = shiftUrl
        // Only IOException is wrapped here; any other non-ApiException from post escapes the retry
        // loop unretried.
        val uploadShiftResponse = try {
            httpClient.post(
                url = url,
                headers = authHeaders,
                jsonStr = uploadShiftDto.toJson(),
            )
        } catch (e: IOException) {
            throw ApiException.ConnectionException(e)
        }

        // Only exactly 200 counts as success; every other code throws.
        when (uploadShiftResponse.code) {
            200 -> {
                Log2.logger.debug(
                    TAG,
                    "Shift data uploaded successfully. Response message: ${uploadShiftResponse.text}"
                )
            }

            401, 403 -> {
                throw ApiException.AuthorizationException2(errorMessage = uploadShiftResponse.text)
            }

            else -> {
                Log2.logger.warning(
                    TAG,
                    "Error response from server, code ${uploadShiftResponse.code}. Response: ${uploadShiftResponse.text}"
                )

                throw ApiException.UnknownErrorCodeException(uploadShiftResponse.code.toString())
            }
        }
    }

    private suspend fun uploadShiftDataWithRetry(uploadShiftDto: ShiftReport) {
        val excepts = mutableListOf<Exception>()

        // The range 0..3 is inclusive, giving four attempts and three 5 s waits, so total failure
        // takes at least 15 s plus request time.
        for (i in 0..3) {
            if (i > 0) {
                delay(5000L)

                Log2.logger.debug(TAG, "Retrying shift upload...")
            }

            try {
                uploadShiftData(uploadShiftDto)
                return
            } catch (e: ApiException.AuthorizationException2) {
                // Authorization errors are not retried.
                throw e
            } catch (e: ApiException) {
                Log2.logger.warning(TAG, "Shift error: $e, cause: ${e.cause}")
                // Failures are kept in attempt order, so four failed attempts give
                // MaxRetriesException four entries.
                excepts.add(e)
            }
        }

        // Give up and report all collected errors
        throw ApiException.MaxRetriesException(excepts)
    }

    /**
     * Uploads SVE-06 shift data to the Gardaria server.
     */
    suspend fun uploadVehicleShift(
        shiftData: SignedShiftData.Sve06Data,
        vehicleId: String,
        organizationId: String,
        organizationName: String
    ) {
        val encoded = Base642.encode(shiftData.allData)

        // Only this SVE-06 path sends vehicle and organization fields; the meter model is fixed to
        // SVE06.
        val dto = ShiftReport(
            shiftData = encoded,
            vehicleId = vehicleId,
            organizationId = organizationId,
            organizationName = organizationName,
            quanetroBrand = ApiVendor.Gardaria,
            shiftDataEncoding = PayloadEncoding.Base64,
            client = config.clientName,
            quanetroType = MeterModel.SVE06
        )

        uploadShiftDataWithRetry(dto)
    }

    suspend fun uploadShiftRecord(shiftData: SignedShiftData.SveData) {
        val encoded = Base642.encode(shiftData.allData)

        // The meter model comes from the data's formatVersion through MeterModel.fromCode instead
        // of being fixed.
        val dto = ShiftReport(
            shiftData = encoded,
            quanetroBrand = ApiVendor.Gardaria,
            shiftDataEncoding = PayloadEncoding.Base64,
            client = config.clientName,
            quanetroType = MeterModel.fromCode(shiftData.formatVersion)
        )

        uploadShiftDataWithRetry(dto)
    }
}
