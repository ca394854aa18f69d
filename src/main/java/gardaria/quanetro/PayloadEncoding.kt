/*
 * Lists the payload encodings; Base64 is the only value.
 */
package gardaria.quanetro

enum class PayloadEncoding {
    Base64
}
