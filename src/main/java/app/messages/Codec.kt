/*
 * Defines a versioned decoder contract that turns a byte array into a decoded object.
 */
package app.messages

interface Codec {
   val version: Int

   fun decode(byteArray: ByteArray): Any
}
