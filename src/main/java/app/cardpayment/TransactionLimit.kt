package app.cardpayment

import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException

internal class TransactionLimit(
    val type: String,
    val currency: String,
    val minimum: Long,
    val maximum: Long
) {
    @Throws(IOException::class)
    fun write(out: DataOutputStream) {
        out.writeUTF(type)
        out.writeUTF(currency)
        out.writeLong(minimum)
        out.writeLong(maximum)
    }

    companion object READER {

        @Throws(IOException::class)
        fun read(inp: DataInputStream): TransactionLimit {
            val type = inp.readUTF()
            val currency = inp.readUTF()
            val minimum = inp.readLong()
            val maximum = inp.readLong()

            return TransactionLimit(type, currency, minimum, maximum)
        }
    }
}
