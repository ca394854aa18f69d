package nl

import okhttp3.OkHttpClient

/**
 * A QR-code payment feature of the SDK: its screens reach the QR-code service through the
 * feature's HTTP client.
 */
interface QrcFeature {
    val httpClient: OkHttpClient
}
