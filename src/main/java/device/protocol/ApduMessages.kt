/*
 * Builds the byte payloads and packets sent to a card reader, and parses the TLV elements of
 * reader response packets into payment, tip and device values. The field writers and build helpers
 * produce raw payload arrays, and toApduCommand picks one of them by command type and wraps it in
 * a Packet through PacketBuilder, with the given sequence number and a command code. Each parser
 * walks the packet's tlv reader with next() until it returns null. Some parsers stop at the first
 * matching tag, and others let later elements overwrite earlier ones. wrapText and countLines lay
 * out text for the display frame built by buildTextDisplay.
 */
package device.protocol

import app.cardpayment.CardApplication
import app.cardpayment.CardEntryMode
import app.cardpayment.CardholderVerification
import app.cardpayment.CommandEvent
import app.cardpayment.DisplayCommand.DisplayMessage
import app.cardreader.configuration.ConfigurationState.BatchCommand
import app.emv.UpdateResult.ExecuteCommandResult
import asn1.TlvElement
import asn1.checksum
import asn1.decodeText
import asn1.rawTag
import bytes.ByteWriter
import cardreader.BatteryState
import cardreader.Command
import cardreader.Command2
import cardreader.ReaderFeatures
import cardreader.ReaderMessage
import cardreader.ReaderSoftwareInfo
import cardreader.state.ConfirmPayload
import cardreader.state.Disconnected
import cardreader.state.KcvPayload
import cardreader.state.KeyCheck
import cardreader.state.KeyPayload
import cardreader.state.Response2
import com.torlatro.sdk.feature.cardreader.payment.PaymentEvent2
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderColor
import mirivo.reader.session.ReaderCommand.SingleCommand
import readers.ClearErrorAction
import tip.mapping.TipModelFactory
import tip.model.ButtonKind
import tip.model.TipEvent
import tip.model.TipLimitError
import tip.model.TipOption
import tip.model.TipScreen
import tip.model.TipState
import tip.model.TipStyle
import java.nio.charset.Charset
import java.util.Locale
import kotlin.experimental.or

// Counts the display lines the text takes when a line wraps after maxCharsInLine characters.
private fun String.countLines(maxCharsInLine: Int): Int {
    var i = 0
    var line = 0
    var lines = 0
    while (i < length) {
        val newLine: Boolean
        if (this[i] == '\n') {
            line = 0
            newLine = true
        } else if (line == maxCharsInLine) {
            line = 1
            newLine = true
        } else {
            line++
            newLine = false
        }

        if (newLine) {
            lines++
        }

        i++
    }

    // Counts the last partial line. A text that ends right after a '\n' adds no extra line, so
    // "ab\n" gives 1.
    return if (line > 0) lines + 1 else lines
}

/**
 * Writes one tag-length-value entry: the tag ORed with tagGroup, the length byte 1, then the
 * value. With the default group, tag 0x01 is written as 0xC1 0x01 value; passing 0x00 as the group
 * keeps the tag unchanged.
 */
internal fun ByteWriter.writeByteField(tag: Byte, value: Byte, tagGroup: Byte = 0xC0.toByte()) {
    writeByte((tag or tagGroup).toInt())
    writeByte(0x01)
    writeByte(value.toInt())
}

/**
 * Same layout as writeByteField, with the length fixed at 2 and the value written by
 * ByteWriter.writeShort.
 */
internal fun ByteWriter.writeShortField(tag: Byte, value: Short, tagGroup: Byte = 0xC0.toByte()) {
    writeByte((tag or tagGroup).toInt())
    writeByte(0x02)
    writeShort(value.toInt())
}

/**
 * The length is a single byte taken from value.size, so it can describe at most 255 bytes of
 * value.
 */
internal fun ByteWriter.writeBytesField(tag: Byte, value: ByteArray, tagGroup: Byte = 0xC0.toByte()) {
    writeByte((tag or tagGroup).toInt())
    writeByte(value.size)
    write(value)
}

internal fun ByteWriter.writeStringField(tag: Byte, value: String, tagGroup: Byte = 0xC0.toByte()) {
    // The length field holds the Windows-1252 byte count. String.toByteArray replaces characters
    // that this charset cannot map rather than throwing.
    writeBytesField(tag, value.toByteArray(Charset.forName("Windows-1252")), tagGroup)
}

private fun appendFixedBytes(builder: PacketBuilder): PacketBuilder {
    // Sets a fixed eight-byte payload; toApduCommand uses it only for ClearErrorAction with
    // command 257.
    return builder.setPayload(byteArrayOf(-61, -62, -52, -63, -55, -54, -57, -58))
}

internal fun buildBrightnessCommand(brightness: Byte): ByteArray {
    return ByteWriter().use { writer ->
        writer.writeByteField(0x01, brightness, 0x00)
        writer.toByteArray()
    }
}

/**
 * Writes the clear flag as tag 1 and the prompt's tag as tag 2. The coordinates follow as tags 3
 * and 4 only when they are given, so a null coordinate leaves its field out entirely.
 */
internal fun buildDisplayPrompt(
    prompt: ReaderMessage,
    clearScreen: Boolean = true,
    x: Short? = null,
    y: Short? = null
): ByteArray {
    val writer = ByteWriter()
    writer.writeByteField(0x01, (if (clearScreen) 0x01 else 0x00).toByte(), 0x00)
    writer.writeByteField(0x02, prompt.tag, 0x00)
    if (x != null) {
        writer.writeShortField(0x03, x, 0x00)
    }
    if (y != null) {
        writer.writeShortField(0x04, y, 0x00)
    }
    return writer.toByteArray()
}

/**
 * Reply layout: a status byte (0x00 when confirmed, 0x12 otherwise), the length 3, then the three
 * KCV bytes. Any other KCV size throws IllegalArgumentException before anything is built.
 */
private fun buildKcvResponse(kcv: ByteArray, isConfirmed: Boolean): ByteArray {
    if (kcv.size != 3) {
        throw IllegalArgumentException("KCV must be exact 3 bytes length")
    } else {
        val result = ByteArray(2 + kcv.size)
        result[0] = (if (isConfirmed) 0x00 else 0x12).toByte()
        result[1] = kcv.size.toByte()
        System.arraycopy(kcv, 0, result, 2, kcv.size)
        return result
    }
}

/**
 * Layout: a verify flag (1 or 0), a constant 0x01, the key length byte, then the key bytes.
 * toApduCommand sends KcvPayload with the flag set and KeyPayload with it cleared.
 */
private fun buildVerifyKeyCommand(verify: Boolean, key: ByteArray): ByteArray {
    val result = ByteArray(3 + key.size)
    result[0] = (if (verify) 0x01 else 0x00).toByte()
    result[1] = 0x01
    result[2] = key.size.toByte()
    System.arraycopy(key, 0, result, 3, key.size)
    return result
}

/**
 * Writes the screen name as tag 0x01, then each parameter's encode() output as its own tag 0x02
 * field, in list order.
 */
internal fun buildScreenWithParams(screenName: String, parameters: List<MessageEncoder> = emptyList()): ByteArray {
    return ByteWriter().use { writer ->
        writer.writeStringField(0x01, screenName, 0x00)
        for (parameter in parameters) {
            writer.writeBytesField(0x02, parameter.encode(), 0x00)
        }
        writer.toByteArray()
    }
}

internal fun buildTextDisplay(
    input: String,
    clear: Boolean = true,
    alignment: Byte = 0x02.toByte(),
    size: Byte = 0x00.toByte(),
    xCoordinate: Byte? = null,
    yCoordinate: Byte? = null
): ByteArray {
    // Only sizes 0 and 1 are accepted, as 8 and 16 pixel fonts; any other size throws
    // AssertionError.
    val fontHeight = when (size) {
        0x00.toByte() -> 8
        0x01.toByte() -> 16
        else -> throw AssertionError("Unknown text size")
    }

    // The 20-character wrap width is also the width countLines uses to report lineCount.
    val (text, lineCount) = wrapText(input, 20)
    // Centers the text block vertically on a 32 pixel high display
    val yPosition = (32 - lineCount * fontHeight) / 2
    val messageBytes = text.toByteArray(Charset.forName("Windows-1252"))
    // Six header bytes (clear flag, alignment, size, 0, y, x) come before the text. An explicit
    // yCoordinate overrides the centred y, and x defaults to 0.
    val result = ByteArray(6 + messageBytes.size)
    result[0] = (if (clear) 1 else 0).toByte()
    result[1] = alignment
    result[2] = size
    result[3] = 0
    result[4] = (yCoordinate ?: yPosition.toByte())
    result[5] = (xCoordinate ?: 0.toByte())
    System.arraycopy(messageBytes, 0, result, 6, messageBytes.size)
    return result
}

/**
 * Only the first element with tag 0x14 is read, and its first byte selects the state: 0, 1 or 2
 * map to the three attempts, and any other byte or no such element gives None.
 */
internal fun Packet.parseAttemptStatus(): AttemptState {
    val parser = tlv
    return generateSequence { parser.next() }
        .filter { it.tag == 0x14L }
        .map {
            when (it[0].toInt()) {
                0 -> AttemptState.FirstAttempt
                1 -> AttemptState.Retry
                2 -> AttemptState.LastAttempt
                else -> AttemptState.None
            }
        }
        .firstOrNull() ?: AttemptState.None
}

/**
 * Returns at the first tag 0x08 element that is exactly one byte long. Later ones are ignored, and
 * an unknown byte or no match gives Unknown.
 */
internal fun Packet.parseCvm(): CardholderVerification {
    val parser = tlv
    var element = parser.next()
    while (element != null) {
        if (element.tag == 0x08L && element.size == 1) {
            return when (element[0].toInt()) {
                0x01 -> CardholderVerification.OfflinePin
                0x02 -> CardholderVerification.OnlinePin
                0x03 -> CardholderVerification.Signature
                0x04 -> CardholderVerification.NoCvm
                0x05 -> CardholderVerification.OnDevice
                else -> CardholderVerification.Unknown
            }
        }
        element = parser.next()
    }
    return CardholderVerification.Unknown
}

/**
 * Raw tags 193 to 197 (0xC1 to 0xC5) are read, and only one-byte values count. A later duplicate
 * overwrites an earlier one. status stays 0xFF and the other values stay Unknown when their tag is
 * missing, and TipModelFactory.eventOf combines them.
 */
internal fun Packet.parseKeyInfo(): TipEvent {
    val parser = tlv
    var confirm = parser.next()
    var limit: TipLimitError = TipLimitError.UnknownLimit
    var keyButton: ButtonKind = ButtonKind.UnknownButton
    var tipConfiguration: TipStyle = TipStyle.UnknownStyle
    var screenType: TipScreen = TipScreen.UnknownScreen
    var status: Byte = 0xFF.toByte()

    while (confirm != null) {
        val step = confirm.rawTag
        if (step != 193L) {
            if (step == 195L) {
                if (confirm.size == 1) {
                    limit = TipModelFactory.limitOf(confirm.get(0))
                }
            } else if (step == 197L) {
                if (confirm.size == 1) {
                    tipConfiguration = TipModelFactory.styleOf(confirm.get(0))
                }
            } else if (step == 194L) {
                if (confirm.size == 1) {
                    keyButton = TipModelFactory.buttonOf(confirm.get(0))
                }
            } else if (step == 196L) {
                if (confirm.size == 1) {
                    screenType = TipModelFactory.screenOf(confirm.get(0))
                }
            }
        } else if (confirm.size == 1) {
            status = confirm.get(0)
        }

        confirm = parser.next()
    }

    return TipModelFactory.eventOf(status, limit, tipConfiguration, keyButton, screenType)
}

/**
 * Reads the tip button, screen, style and option from one-byte tags 194, 196, 197 and 198. It also
 * reads a six-byte amount under raw tag 40706 (0x9F02). The amount stays 0 if that tag is missing
 * or has a different size.
 */
internal fun Packet.parseTerminalConfig(): TipState {
    val parser = tlv
    var confirm = parser.next()
    var keyButton: ButtonKind = ButtonKind.UnknownButton
    var tipConfiguration: TipStyle = TipStyle.UnknownStyle
    var screenType: TipScreen = TipScreen.UnknownScreen
    var option: TipOption = TipOption.NotSelected
    var amount = 0L

    while (confirm != null) {
        val step = confirm.rawTag
        if (step != 40706L) {
            if (step == 194L) {
                if (confirm.size == 1) {
                    keyButton = TipModelFactory.buttonOf(confirm.get(0))
                }
            } else if (step == 196L) {
                if (confirm.size == 1) {
                    screenType = TipModelFactory.screenOf(confirm.get(0))
                }
            } else if (step == 197L) {
                if (confirm.size == 1) {
                    tipConfiguration = TipModelFactory.styleOf(confirm.get(0))
                }
            } else if (step == 198L && confirm.size == 1) {
                option = TipModelFactory.optionOf(confirm.get(0))
            }
        } else if (confirm.size == 6) {
            // BCD encoded amount, two digits per byte
            var total = 0L
            for (element in confirm) {
                val digits = element.toLong() and 0xFFL
                // Each byte adds two decimal digits: 0x23 is 35, and 35 % 16 + 35 / 16 * 10 gives
                // 23. For example, 00 00 00 01 23 45 becomes 12345.
                total = total * 100L + (digits.rem(16L) + digits / 16L * 10L)
            }

            amount = total
        }

        confirm = parser.next()
    }

    return TipState(amount, keyButton, screenType, tipConfiguration, option)
}

/**
 * Looks inside every 0x6F template for 0xA5 templates and builds one entry per 0xA5 template that
 * yields a label. index counts only labelled entries, across all templates. The lazy sequence is
 * consumed by sortedBy, which is stable, so entries with equal priority keep their discovery
 * order.
 */
internal fun Packet.parseApplicationLabels(): List<CardApplication> {
    var index = 0
    return tlv
        .lazyMap { it.next() }
        .filter { it.rawTag == 0x6FL }
        .flatMap { fci ->
            fci.read().lazyMap { it.next() }
                .filter { it.rawTag == 0xA5L }
                .mapNotNull { fciProprietary ->
                    var priorityIndicator = Int.MAX_VALUE
                    var codeTableIndex: TlvElement? = null
                    var preferredName: TlvElement? = null
                    var applicationLabel: TlvElement? = null
                    for (element in fciProprietary.read().lazyMap { it.next() }) {
                        when (element.rawTag) {
                            0x50L -> applicationLabel = element
                            0x9F12L -> preferredName = element
                            0x9F11L -> codeTableIndex = element
                            // The low four bits of the 0x87 byte are the priority. An entry
                            // without 0x87 keeps Int.MAX_VALUE and sorts last.
                            0x87L -> priorityIndicator = element[0].toInt() and 15
                        }
                    }

                    // Prefers the name in the card's code table, falls back to the ASCII label
                    val label = codeTableIndex?.let { Charset.forName("ISO8859-" + it[0]) }
                        ?.let { preferredName?.decodeText(it) }
                        ?: applicationLabel?.decodeText(Charset.forName("ASCII"))

                    label?.let { PriorityItem(index++, it, priorityIndicator) }
                }
        }
        .sortedBy { it.priority }
        .toList()
}

/**
 * Scans every element and keeps the last accepted value per tag. Fields whose tag is missing or
 * has the wrong size stay null or at their defaults, and capabilityFlags stays at -1.
 */
internal fun Packet.parseDeviceInfo(): DeviceInfo {
    val parser = tlv
    var element = parser.next()
    var capabilityFlags: Byte = -1
    var batteryState: BatteryState = BatteryState.Unknown
    var softwareVersionCode = 0L
    var configLength = 0
    var modelName: String? = null
    var macAddress: String? = null
    var serialNumber: String? = null
    var features: ReaderFeatures? = null
    var softwareVersion: String? = null
    var secondaryVersion: String? = null
    var versionLabel: String? = null

    while (element != null) {
        val tag = element.tag
        if (tag == 3L) {
            if (element.size == 4) {
                // Four bytes are read as an unsigned big-endian number and padded to ten decimal
                // digits, so 00 00 30 39 becomes "0000012345".
                serialNumber = (((element[0].toLong() and 0xFFL) shl 24)
                        or ((element[1].toLong() and 0xFFL) shl 16)
                        or ((element[2].toLong() and 0xFFL) shl 8)
                        or (element[3].toLong() and 0xFFL))
                    .toString()
                    .padStart(10, '0')
            }
        } else if (tag == 1L) {
            if (element.size == 4) {
                softwareVersion = "${element[0].toInt() and 0xFF}.${element[1].toInt() and 0xFF}." +
                        "${element[2].toInt() and 0xFF}.${element[3].toInt() and 0xFF}"
                softwareVersionCode = ((element[0].toLong() and 0xFFL) shl 24) or
                        ((element[1].toLong() and 0xFFL) shl 16) or
                        ((element[2].toLong() and 0xFFL) shl 8) or
                        (element[3].toLong() and 0xFFL)
            }
        } else if (tag == 9L) {
            if (element.size == 4) {
                secondaryVersion = "${element[0].toInt() and 0xFF}.${element[1].toInt() and 0xFF}." +
                        "${element[2].toInt() and 0xFF}.${element[3].toInt() and 0xFF}"
            }
        } else if (tag == 10L) {
            if (element.size == 4) {
                // A zero first byte is dropped, and the last two bytes are joined with no dot, so
                // 00 02 05 07 gives "2.57".
                versionLabel = (if (element[0] != 0.toByte()) (element[0].toInt() and 0xFF).toString() else "") +
                        (element[1].toInt() and 0xFF) +
                        "." +
                        (element[2].toInt() and 0xFF) +
                        (element[3].toInt() and 0xFF)
            }
        } else if (tag == 7L) {
            if (element.size > 1) {
                // The second byte becomes the boolean flag and the first byte, read as signed,
                // becomes the level.
                batteryState = BatteryState.of(element[1] != 0.toByte(), element[0].toInt())
            }
        } else if (tag == 12L) {
            if (element.size > 1) {
                // Bit 0x10 and bit 0x01 of the second byte set the first two flags, and the other
                // three flags are fixed.
                features = ReaderFeatures(
                    (element[1].toInt() and 0x10) == 16,
                    (element[1].toInt() and 1) == 1,
                    true,
                    false,
                    false
                )
            }
            if (element.size >= 3) {
                capabilityFlags = if (element.size >= 3) element[2] else 0.toByte()
            }
        } else if (tag == 2L) {
            if (element.size > 1) {
                modelName = element.decodeText(Charset.forName("ASCII"))
            }
        } else if (tag == 6L) {
            // Only the element's length is kept, not its contents.
            configLength = element.size
        } else if (tag == 19L && element.size == 12) {
            // Twelve ASCII characters become six uppercase two-character groups joined by colons.
            macAddress = element.decodeText(Charset.forName("ASCII"))
                .uppercase(Locale.ROOT)
                .chunked(2)
                .joinToString(":")
        }

        element = parser.next()
    }

    // Software info exists only when both tag 1 and tag 9 were seen; versionLabel may still be
    // null.
    val softwareInfo = if (softwareVersion != null && secondaryVersion != null) {
        ReaderSoftwareInfo(softwareVersionCode, softwareVersion, secondaryVersion, versionLabel)
    } else null

    return DeviceInfo(
        serialNumber,
        features,
        softwareInfo,
        batteryState,
        configLength,
        modelName,
        capabilityFlags.toInt(),
        macAddress,
    )
}

public fun Int.toReaderColor(): ReaderColor {
    return when (this) {
        0x00 -> ReaderColor.White
        0x01 -> ReaderColor.Black
        0x02 -> ReaderColor.Ocean
        else -> ReaderColor.Unknown
    }
}

/**
 * find stops at the first tag 2 element, so if it is not six bytes long the result is -1, even if
 * a later tag 2 element would fit. Six bytes give twelve BCD digits, and 0x24 adds the digits 24.
 */
public fun Packet.parseDateBcd(): Long {
    return tlv
        .lazyMap { it.next() }
        .find { it.tag == 2L }
        ?.takeIf { it.size == 6 }
        ?.fold(0L) { acc, byte ->
            // BCD encoded, two digits per byte
            val encoded = byte.toLong() and 0xFFL
            acc * 100L + (encoded / 16L * 10L) + (encoded.rem(16L))
        } ?: -1L
}

/**
 * Uses the first tag 15 element that is one byte long. A byte other than 0 to 2 throws
 * IllegalArgumentException. If no such element exists, defaultValue is used, and without one an
 * AssertionError is thrown.
 */
public fun Packet.parsePaymentMethod(defaultValue: CardEntryMode? = null): CardEntryMode {
    return tlv
        .lazyMap { it.next() }
        .find { it.tag == 15L && it.size == 1 }
        ?.let { tag ->
            when (tag[0].toInt()) {
                0x00 -> CardEntryMode.Chip
                0x01 -> CardEntryMode.Contactless
                0x02 -> CardEntryMode.Swipe
                else -> throw IllegalArgumentException("Unknown payment method tag 0x${tag[0]}")
            }
        } ?: defaultValue ?: throw AssertionError("No payment method in command $this")
}

/**
 * Only command 0x405 is changed: the first payload byte is set to 0 and the last byte is set to
 * the checksum of all bytes before it. The new packet is built from the array returned by payload,
 * which is written to in place.
 */
public fun Packet.recomputeChecksum(): Packet {
    if (command == 0x405) {
        val newPayload = payload
        newPayload[0] = 0
        newPayload[newPayload.lastIndex] = newPayload.checksum(end = newPayload.lastIndex)
        return Packet.create(newPayload)
    }
    return this
}

// Replaces the last space or line break before each line limit with a line break.
public fun wrapText(input: String, maxCharsInLine: Int): PrepareTextResult {
    // Wraps only text that is longer than one line and contains a space; otherwise the text is
    // returned unchanged and only its lines are counted.
    if (input.length > maxCharsInLine && ' ' in input) {
        val builder = StringBuilder(input)
        var lineStart = 0
        // lineEnd is the index of the last character that still fits on the current line.
        var lineEnd = maxCharsInLine - 1

        while (lineEnd + 1 < input.length) {
            var idx = lineEnd
            // Searches back from lineEnd to the line start for a space or an existing '\n'. It
            // reads input, which matches builder position for position, because each replacement
            // swaps one character for one.
            while (idx >= lineStart && input[idx] != ' ' && input[idx] != '\n') {
                --idx
            }

            // If the line has no break point, such as a word longer than the line, nothing is
            // replaced and the next window simply starts maxCharsInLine characters later.
            // countLines then still counts the forced wraps.
            if (idx >= lineStart) {
                builder.replace(idx, idx + 1, "\n")
                // The next line starts right after the break. For "hello world foo" with a limit
                // of 10, the space at 5 becomes '\n', which gives "hello\nworld foo" and 2 lines.
                lineEnd = idx
            }

            lineStart = lineEnd + 1
            lineEnd += maxCharsInLine
        }

        val wrapped = builder.toString()

        return PrepareTextResult(wrapped, wrapped.countLines(maxCharsInLine))
    } else {
        return PrepareTextResult(input, input.countLines(maxCharsInLine))
    }
}

// Repeatedly applies block to the receiver until it returns null.
public fun <R, T : Any> R.lazyMap(block: (R) -> T?): Sequence<T> {
    // generateSequence with a single function can be iterated only once. When block advances a
    // reader, each element is consumed as it is produced.
    return generateSequence { block(this) }
}

public fun Command.CommandBuilder.buildFromBuilder(seq: Short): Packet {
    // When the builder reports a checksum, its bytes are already a complete packet.
    if (hasChecksum()) {
        return Packet.create(build())
    } else {
        val withoutChecksum = build()
        // Otherwise the first two bytes are read as the big-endian command code, so 0x05 0x01
        // gives 0x0501.
        val command = withoutChecksum[0].toInt().and(255).shl(8).or(withoutChecksum[1].toInt().and(255))
        return PacketBuilder(seq, command).setPayload(withoutChecksum, 5).build()
    }
}

/**
 * Dispatches on the runtime type, and the first matching branch wins. Types without a branch throw
 * IllegalArgumentException.
 */
public fun Command2.toApduCommand(seq: Short, useDisplayPromptCommand: Boolean = false): Packet {
    if (this is KeyPayload) {
        return PacketBuilder(seq, 2049)
            .setPayload(buildVerifyKeyCommand(false, this.key)).build()
    } else if (this is KcvPayload) {
        return PacketBuilder(seq, 2049)
            .setPayload(buildVerifyKeyCommand(true, this.kcv)).build()
    } else if (this is ConfirmPayload) {
        // Codes 2049 to 2053 are used for the key-exchange payloads: the confirm and nonce bytes
        // are sent as they are, and Disconnected is sent with no payload.
        return PacketBuilder(seq, 2050).setPayload(this.confirm).build()
    } else if (this is cardreader.state.NoncePayload) {
        return PacketBuilder(seq, 2051).setPayload(this.nonce).build()
    } else if (this is Disconnected) {
        return PacketBuilder(seq, 2052).build()
    } else if (this is KeyCheck) {
        return PacketBuilder(seq, 2053)
            .setPayload(buildKcvResponse(this.kcv, this.confirmed)).build()
    } else if (this is Response2) {
        // Response2 supplies its own status as the command code, and its payload is optional.
        val builder = PacketBuilder(seq, this.status)
        this.payload?.also { builder.setPayload(it) }
        return builder.build()
    } else if (this is ClearErrorAction) {
        return appendFixedBytes(PacketBuilder(seq, 257)).build()
    } else if (this is BatchCommand) {
        // The four command wrappers all delegate to buildFromBuilder with the same sequence
        // number.
        return this.command.buildFromBuilder(seq)
    } else if (this is ExecuteCommandResult) {
        return this.command.buildFromBuilder(seq)
    } else if (this is SingleCommand) {
        return this.command.buildFromBuilder(seq)
    } else if (this is CommandEvent) {
        return this.command.buildFromBuilder(seq)
    } else if (this is DisplayMessage) {
        // The prompt form sends the prompt's tag with command 0x509. The text form sends wrapped,
        // centred text with command 0x501 and alignment 3.
        return if (useDisplayPromptCommand) {
            PacketBuilder(seq, 0x509)
                .setPayload(buildDisplayPrompt(this.displayPrompt)).build()
        } else {
            PacketBuilder(seq, 0x501)
                .setPayload(buildTextDisplay(this.message, alignment = 3)).build()
        }
    } else if (this is PaymentEvent2.AppPaymentEvent) {
        // appId is cut down to a single byte by toByte, so only its low eight bits are sent.
        return PacketBuilder(seq, 0x407)
            .setPayload(byteArrayOf(this.appId.toByte())).build()
    } else {
        throw IllegalArgumentException("Unsupported command ${this.javaClass.simpleName}")
    }
}
