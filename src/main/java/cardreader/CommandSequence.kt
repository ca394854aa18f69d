/*
 * Describes a reader command as an ordered list of fixed-length blocks, either literal bytes or
 * named parameter slots. A sequence comes from parse (a JSON HEX template), from fromHex, or from
 * read, and writeTo stores it in the binary form read expects. To get sendable bytes, a caller
 * takes builder(), sets a value for every parameter name, then calls build, which places each
 * block at its offset in an array of totalLength bytes.
 */
package cardreader

import json.JsonObject2
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException

/**
 * hasChecksum is only stored, serialized and reported by the builder; no checksum is computed in
 * this class.
 */
class CommandSequence(val blocks: List<CommandBlock>, val hasChecksum: Boolean) : Command {
    interface CommandBlock
    class BytesBlock(val bytes: ByteArray) : CommandBlock
    class ParameterBlock(val name: String, val length: Int) : CommandBlock

    /**
     * Inner class, so build reads the enclosing sequence's blocks and totalLength; its own
     * hasChecksum shadows the outer one, but builder() passes in the same value.
     */
    inner class Builder(val hasChecksum: Boolean) : Command.CommandBuilder {
        /**
         * Keyed by parameter name; setting a name twice keeps the last value, and names no block
         * uses are ignored by build.
         */
        val values: MutableMap<String, Any> = LinkedHashMap()
        override fun withInt(name: String, value: Int): Builder {
            values[name] = value
            return this
        }

        override fun withBytes(name: String, value: PayloadWriter): Command.CommandBuilder {
            values[name] = value
            return this
        }

        override fun hasChecksum(): Boolean {
            return hasChecksum
        }

        /**
         * Advances index by each block's length; e.g. blocks [3 bytes, ParameterBlock(amt, 2)]
         * give a 5-byte array with amt at indices 3 and 4. Bytes that a writer leaves untouched
         * stay zero.
         */
        override fun build(): ByteArray {
            val totalLength = totalLength
            val result = ByteArray(totalLength)
            var index = 0
            for (block in blocks) {
                val length: Int
                if (block is BytesBlock) {
                    System.arraycopy(block.bytes, 0, result, index, block.bytes.size)
                    length = block.bytes.size
                } else if (block is ParameterBlock) {
                    writeParameter(block.name, result, index, block.length)
                    length = block.length
                } else throw AssertionError("Unsupported command block ${block.javaClass.simpleName}")
                index += length
            }
            return result
        }

        fun writeParameter(name: String, result: ByteArray, index: Int, length: Int) {
            // Throws if a parameter has no value, so every name must be set before build. A Byte
            // value fills only the slot's first byte, whatever the slot length.
            val value = values[name] ?: throw IOException("Value for $name parameter was not assigned")
            if (value is Byte) {
                result[index] = value
            } else if (value is Int) {
                writeIntValue(value, result, index, length)
            } else if (value is Long) {
                writeLongValue(value, result, index, length)
            } else if (value is PayloadWriter) {
                value.write(result, index, length)
            } else throw AssertionError("Unsupported type ${value.javaClass.simpleName} for parameter value")
        }

        /**
         * Big-endian and right-aligned: fills the slot backwards from its last byte, at most four
         * bytes. For 0x1234, a 3-byte slot gets 00 12 34, a 1-byte slot keeps only 34, and in a
         * 6-byte slot the leading two bytes stay untouched.
         */
        fun writeIntValue(value: Int, result: ByteArray, index: Int, length: Int) {
            var value = value
            var position = index + length - 1
            for (i in 0..3) {
                if (position < index) break
                result[position] = (value and 0xff).toByte()
                value = value shr 8
                position--
            }
        }

        /**
         * Same right-aligned big-endian layout as writeIntValue, up to eight bytes.
         */
        fun writeLongValue(value: Long, result: ByteArray, index: Int, length: Int) {
            var value = value
            var position = index + length - 1
            for (i in 0..7) {
                if (position < index) break
                result[position] = (value and 0xffL).toByte()
                value = value shr 8
                position--
            }
        }
    }

    /**
     * Computed once at construction and reused by every build; e.g. a 2-byte bytes block plus a
     * 3-byte parameter gives 5.
     */
    val totalLength = blocks.fold(0) { memo, block ->
        memo + when (block) {
            is BytesBlock -> block.bytes.size
            is ParameterBlock -> block.length
            else -> throw AssertionError("Unsupported command block ${block.javaClass.simpleName}")
        }
    }

    override fun builder(): Command.CommandBuilder {
        return Builder(hasChecksum)
    }

    /**
     * Layout: checksum flag, block count in one byte, then per block either tag 1, a 16-bit length
     * and the raw bytes, or tag 2, the name in modified UTF-8 and a 32-bit length; read consumes
     * fields in this exact order.
     */
    @Throws(IOException::class)
    override fun writeTo(out: DataOutputStream) {
        out.writeBoolean(hasChecksum)
        out.writeByte(blocks.size)
        for (block in blocks) {
            if (block is BytesBlock) {
                out.writeByte(1)
                out.writeShort(block.bytes.size)
                out.write(block.bytes)
            } else if (block is ParameterBlock) {
                out.writeByte(2)
                out.writeUTF(block.name)
                out.writeInt(block.length)
            } else throw AssertionError("Unsupported command block ${block.javaClass.simpleName}")
        }
    }

    companion object {
        /**
         * Mirrors writeTo: the count is read as an unsigned byte and the loop only counts
         * iterations, so blocks keep their written order. An unknown tag or input that ends early
         * raises IOException.
         */
        @Throws(IOException::class)
        fun read(`in`: DataInputStream): CommandSequence {
            val hasChecksum = `in`.readBoolean()
            val size = `in`.readByte().toInt() and 0xff
            val blocks: MutableList<CommandBlock> = ArrayList()
            for (i in size - 1 downTo 0) {
                val tag = `in`.readByte().toInt() and 0xff
                if (tag == 1) {
                    val length = `in`.readShort().toInt() and 0xffff
                    val bytes = ByteArray(length)
                    `in`.readFully(bytes)
                    blocks.add(BytesBlock(bytes))
                } else if (tag == 2) {
                    val name: String = `in`.readUTF()
                    val length = `in`.readInt()
                    blocks.add(ParameterBlock(name, length))
                } else throw IOException("Unsupported command tag $tag")
            }
            return CommandSequence(blocks, hasChecksum)
        }

        /**
         * HEX must be present and non-null; PARAMETERS and HAS_CHECKSUM are optional, the latter
         * defaulting to false.
         */
        @Throws(IOException::class)
        fun parse(command: JsonObject2): Command {
            if (!command.has("HEX") || command.isNull("HEX")) throw IOException("Mandatory field HEX does not exist in the command block")
            val blocks: MutableList<CommandBlock> = ArrayList()
            val hex = command.getString("HEX")
            val parameters = command.getJsonObject("PARAMETERS")
            val hasChecksum = command.optBoolean("HAS_CHECKSUM", false)
            var blockStart = 0
            // 0 while reading hex outside brackets, 1 while inside a parameter name.
            var state = 0

// We are walking through a string such as "0123456789AB[name]EF",
// splitting it into hex byte blocks ("0123456789AB", "EF") and parameter blocks ("[name]")
            val hexLen = hex.length
            for (i in 0 until hexLen) {
                when (state) {
                    0 -> {
                        if (hex[i] == '[') {
                            if (blockStart < i) {
                                // Adjacent brackets such as "[a][b]" leave nothing between them,
                                // so no empty bytes block is added.
                                blocks.add(BytesBlock(decodeHex(hex, blockStart, i - blockStart)))
                            }
                            blockStart = i + 1
                            state = 1
                        }
                    }
                    1 -> {
                        if (hex[i] == ']') {
                            // Rejects an empty name such as "[]".
                            if (blockStart >= i) throw IOException("Syntax error in parametrized command")
                            // The name becomes 'name'
                            val name = hex.substring(blockStart, i)
                            // In the example above, we've identified two blocks: "0123456789AB" and "[name]"
                            val paramInfo = parameters?.getJsonObject(name)
                            // A name missing from PARAMETERS gets length 0. FIXED_LENGTH counts
                            // hex characters and is halved into bytes: 4 gives 2, and an odd 5
                            // also gives 2.
                            val length = paramInfo?.getInt("FIXED_LENGTH") ?: 0
                            blocks.add(ParameterBlock(name, length / 2))
                            blockStart = i + 1
                            state = 0
                        }
                    }
                }
            }
            // If there is a dangling block, add it
            if (state == 0) {
                // E.g. "01AB[amt]FF" with FIXED_LENGTH 4 yields 2 bytes, a 2-byte amt slot, then
                // this final 1-byte block, totalling 5. An unclosed '[' leaves state 1 and is
                // rejected.
                if (blockStart < hexLen) {
                    blocks.add(BytesBlock(decodeHex(hex, blockStart, hexLen - blockStart)))
                }
            } else throw IOException("Syntax error in parametrized command")
            return CommandSequence(blocks, hasChecksum)
        }

        /**
         * One bytes block and no parameters, so its builder needs no values.
         */
        @Throws(IOException::class)
        fun fromHex(hex: String, hasChecksum: Boolean): CommandSequence {
            return CommandSequence(listOf(BytesBlock(decodeHex(hex))), hasChecksum)
        }
    }
}
