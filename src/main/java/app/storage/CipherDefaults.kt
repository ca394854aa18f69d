/*
 * Shares a 16-byte zero array and an IV spec built from another.
 */
package app.storage

import javax.crypto.spec.IvParameterSpec

val zeroBytes = ByteArray(16)
val zeroIv = ByteArray(16).let { IvParameterSpec(it) }
