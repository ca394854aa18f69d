/*
 * Renders a live cart screen as nested TLV hex through a small builder DSL, then wraps it in a
 * header and returns it as bytes. `generatePayload` uses the empty-cart layout when there are no
 * rows. Otherwise each row gets two text blocks (start-aligned and end-aligned), followed by a
 * separator and the total label. Each `ParentTag` works out its length from its rendered children,
 * so lengths build up from the leaves. The root `TLV` has an empty tag and only its children are
 * rendered, so the output has no outer wrapper.
 */
package com.fenvevo.reader.core.pinplus.model.readercommands

import com.fenvevo.reader.core.model.ReaderCommandType
import com.fenvevo.reader.core.pinplus.LiveCartRow
import com.fenvevo.reader.core.pinplus.OnReaderResponse
import com.fenvevo.reader.core.utils.HexUtils
import com.fenvevo.reader.core.utils.tlv.TlvBERHelper

class LiveCartCommand(
    private val emptyCartLabel: String,
    private val totalLabel: String,
    private val cartRepresentation: List<LiveCartRow>,
    callback: OnReaderResponse
) : BaseReaderCommand(ReaderCommandType.LiveCart, callback) {

    annotation class SingleTextBlockTagMarker

    /**
     * Base node: `render` appends this node's complete hex encoding (tag, length, value) to a
     * shared builder.
     */
    abstract class Tag(val tag: String) {
        abstract fun render(builder: StringBuilder)
    }

    @SingleTextBlockTagMarker
    abstract class ParentTag(tag: String) : Tag(tag) {
        /**
         * Children are rendered in the order they were added, so the order of DSL calls sets the
         * order on the wire.
         */
        val children = ArrayList<Tag>()
        /**
         * Runs `init` before attaching the tag, so the child's own children are in place when the
         * parent holds it.
         */
        fun <T : Tag> initTag(
            tag: T,
            init: T.() -> Unit
        ): T {
            tag.init()
            children.add(tag)
            return tag
        }

        /**
         * Children are rendered first so their size is known. The string holds two hex chars per
         * byte, so for example a 6-char `"C00100"` serializes as a length of 3.
         */
        override fun render(builder: StringBuilder) {
            val children = renderChildren()
            val length = HexUtils.bsToString(
                TlvBERHelper.serializeLength(children.length / 2)
            )
            builder.append(tag)
            builder.append(length)
            builder.append(children)
        }

        fun renderChildren(): String {
            val builder = StringBuilder()
            children.forEach { it.render(builder) }
            return builder.toString()
        }

        /**
         * Unlike `renderChildren`, this includes this node's own tag and length.
         */
        override fun toString(): String {
            val builder = StringBuilder()
            render(builder)
            return builder.toString()
        }
    }

    /**
     * Fixed three-byte element: the tag, a length of one, and a zero value.
     */
    class Timeout : Tag(tag = "C0") {
        override fun render(builder: StringBuilder) {
            builder.append(tag)
            builder.append("01")
            builder.append("00")
        }
    }

    class Abort : Tag(tag = "C1") {
        override fun render(builder: StringBuilder) {
            builder.append(tag)
            builder.append("01")
            builder.append("00")
        }
    }

    /**
     * The length is the UTF-8 byte count, not the character count; for example, "é" counts as 2
     * bytes.
     */
    class Text(val text: String) : Tag(tag = "C0") {
        override fun render(builder: StringBuilder) {
            val utf8Bs = HexUtils.stringToHexUTF8(text)
            builder.append(tag)
            builder.append(HexUtils.intToHexString(utf8Bs.length / 2))
            builder.append(utf8Bs)
        }
    }

    class TextBlocks : ParentTag(tag = "E0") {
        fun singleTextBlock(init: SingleTextBlock.() -> Unit) = initTag(SingleTextBlock(), init)
    }

    enum class Alignment(val value: String) {
        CENTERED(value = "00"),
        START(value = "01"),
        END(value = "02"),
    }

    /**
     * Leaf tags are added directly, without `initTag`, because they have no children of their own.
     */
    class SingleTextBlock : ParentTag(tag = "E1") {
        fun text(text: String) = children.add(Text(text))
        fun xCoord(pixels: Int) = children.add(XCoord(pixels))
        fun xAlignment(alignment: Alignment) = children.add(XAlignment(alignment))
        fun yCoord(pixels: Int) = children.add(YCoord(pixels))
        fun yAlignment(alignment: Alignment) = children.add(YAlignment(alignment))
    }

    /**
     * Declares a one-byte value, and the pixel count is written as hex after it.
     */
    class XCoord(private val pixels: Int) : Tag(tag = "C4") {
        override fun render(builder: StringBuilder) {
            builder.append(tag)
            builder.append("01")
            builder.append(HexUtils.intToHexString(pixels))
        }
    }

    class XAlignment(private val alignment: Alignment = Alignment.CENTERED) : Tag(tag = "C5") {
        override fun render(builder: StringBuilder) {
            builder.append(tag)
            builder.append("01")
            builder.append(alignment.value)
        }
    }

    class YCoord(private val pixels: Int) : Tag(tag = "C6") {
        override fun render(builder: StringBuilder) {
            builder.append(tag)
            builder.append("01")
            builder.append(HexUtils.intToHexString(pixels))
        }
    }

    class YAlignment(private val alignment: Alignment = Alignment.CENTERED) : Tag(tag = "C7") {
        override fun render(builder: StringBuilder) {
            builder.append(tag)
            builder.append("01")
            builder.append(alignment.value)
        }
    }

    /**
     * The root only groups its children; callers use `renderChildren` so the empty tag and root
     * length never appear in the output.
     */
    class TLV : ParentTag(tag = "") {
        fun timeout() = children.add(Timeout())
        fun abort() = children.add(Abort())
        fun textBlocks(init: TextBlocks.() -> Unit) = initTag(TextBlocks(), init)
    }

    private fun tlv(init: TLV.() -> Unit) = TLV().apply(init)

    /**
     * Shows only the label, with no coordinates or alignment, inside the same timeout and abort
     * envelope as a full cart.
     */
    private fun emptyCart(): String {
        return tlv {
            timeout()
            abort()
            textBlocks {
                singleTextBlock {
                    text(emptyCartLabel)
                }
            }
        }.renderChildren()
    }

    private fun contentCart(): String {
        return tlv {
            timeout()
            abort()
            textBlocks {
                // Rows before the last are placed from the top at 48 px × index (index 2 gives y =
                // 96). The last row is aligned to the bottom instead. Both halves of a row share
                // the same y, so they appear on one line, with one half at the start and the other
                // at the end.
                cartRepresentation.forEachIndexed { index, row ->
                    singleTextBlock {
                        text(row.textStart)
                        xAlignment(Alignment.START)
                        if (index != cartRepresentation.lastIndex) {
                            yAlignment(Alignment.START)
                            yCoord(LINE_HEIGHT_PIXELS * index)
                        } else {
                            yAlignment(Alignment.END)
                        }
                    }
                    singleTextBlock {
                        text(row.textEnd)
                        xAlignment(Alignment.END)
                        if (index != cartRepresentation.lastIndex) {
                            yAlignment(Alignment.START)
                            yCoord(LINE_HEIGHT_PIXELS * index)
                        } else {
                            yAlignment(Alignment.END)
                        }
                    }
                }
                // The separator and the total label use fixed y positions (208 and 240) regardless
                // of how many rows there are.
                singleTextBlock {
                    text(SEPARATOR)
                    xAlignment(Alignment.START)
                    yAlignment(Alignment.START)
                    yCoord(SEPARATOR_HEIGHT)
                }
                singleTextBlock {
                    text(totalLabel)
                    xAlignment(Alignment.START)
                    yAlignment(Alignment.START)
                    yCoord(TOTAL_LABEL_HEIGHT)
                }
            }
        }.renderChildren()
    }

    companion object {
        private const val HEADER_LEN_IN_BYTES = 4
        private const val RESULT_LEN_IN_BYTES = 1
        private const val LINE_HEIGHT_PIXELS = 48
        private const val TOTAL_LABEL_HEIGHT = 240
        private const val SEPARATOR_HEIGHT = 208
        private const val SEPARATOR = "____________________________________"

        // Module ID and command ID
        private const val MODULE_AND_COMMAND_ID = "0117"
        private const val PLACEHOLDER_SEQ_NUM = "00"

        private const val TIMEOUT_LIVE_CART_COMMAND_DEFAULT_MS = 60_000 // 1 minute
        private const val TIMEOUT_LIVE_CART_COMMAND_SECURITY_BUFFER_MS = 5_000 // 5 seconds
        /**
         * 60_000 + 5_000 = 65_000 ms.
         */
        const val TIMEOUT_LIVE_CART_COMMAND_MS =
            TIMEOUT_LIVE_CART_COMMAND_DEFAULT_MS + TIMEOUT_LIVE_CART_COMMAND_SECURITY_BUFFER_MS
    }
    /**
     * The header length counts the body plus the 4 header bytes; for a 100-char body that is 50 +
     * 4 = 54. Both length fields are formatted with a width argument of 2 (`HEADER_LEN_IN_BYTES /
     * 2`). The body length follows the module and command id.
     */
    fun generatePayload(): ByteArray {
        // Build the complete live cart command with header and TLV payload
        val command = when {
            cartRepresentation.isEmpty() -> emptyCart()
            else -> contentCart()
        }
        val commandBytes = command.length / 2
        val commandLength = commandBytes + HEADER_LEN_IN_BYTES
        val fullCommand = HexUtils.intToHexString(commandLength, HEADER_LEN_IN_BYTES / 2) +
            PLACEHOLDER_SEQ_NUM +
            MODULE_AND_COMMAND_ID +
            HexUtils.intToHexString(commandBytes, 2) +
            command
        return HexUtils.stringToBytes(fullCommand)
    }
}
