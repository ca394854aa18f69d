/*
 * Turns a JSON configuration response into a ReaderConfiguration. Only the state field is
 * required. Every other field is optional and falls back to an empty list or map, null, UpToDate
 * or Unknown. JsonException from the accessors is rethrown as IOException, so callers handle
 * missing fields and malformed input as one exception type.
 */
package app.cardreader.configuration

import app.remote.ApiResponse2
import cardreader.Command
import cardreader.CommandBatch
import json.JsonException
import json.JsonObject2
import java.io.IOException
import reader.PinByPassSupport
import reader.ReaderSoftwareUpdate

internal class ReaderConfigurationParser : ApiResponse2.JsonParser<ReaderConfiguration> {
    @Throws(IOException::class)
    override fun parse(json: JsonObject2): ReaderConfiguration {
        try {
            // A state that is present but null counts as missing.
            if (!json.has(STATE) || json.isNull(STATE)) {
                throw IOException("$STATE field is missed or null")
            }

            val state = json.getString(STATE)
            val commands = mutableListOf<Command>()
            val namedCommands = mutableMapOf<String, CommandBatch>()

            // A missing update field maps to UpToDate; an unrecognised value maps to Unknown
            // instead of failing the parse.
            val softwareUpdate = when (json.optString(SOFTWARE_UPDATE, null)) {
                AVAILABLE -> ReaderSoftwareUpdate.Available
                NECESSARY -> ReaderSoftwareUpdate.Necessary
                null -> ReaderSoftwareUpdate.UpToDate
                else -> ReaderSoftwareUpdate.Unknown
            }

            // An absent key gives Unknown. A present key is read with getBoolean, so true and
            // false map to Supported and NotSupported.
            val pinByPassSupport = if (json.has(SUPPORTS_PIN_BYPASS)) {
                when (json.getBoolean(SUPPORTS_PIN_BYPASS)) {
                    true -> PinByPassSupport.Supported
                    false -> PinByPassSupport.NotSupported
                }
            } else {
                PinByPassSupport.Unknown
            }

            val context = if (json.has(CONTEXT) && !json.isNull(CONTEXT)) {
                json.getString(CONTEXT)
            } else {
                null
            }

            if (json.has(EMV_COMMANDS) && !json.isNull(EMV_COMMANDS)) {
                // Top-level commands are hex strings decoded by Command.fromHex, in array order.
                val jsonArray = json.getJsonArray(EMV_COMMANDS)
                (0 until jsonArray.length()).map { jsonArray.getString(it) }
                    .map { Command.fromHex(it) }
                    .run { commands.addAll(this) }
            }

            // Both fields may appear together; the single command is appended after the list's
            // commands.
            if (json.has(EMV_COMMAND) && !json.isNull(EMV_COMMAND)) {
                json.getString(EMV_COMMAND)
                    .run { Command.fromHex(this) }
                    .run { commands.add(this) }
            }

            // Each key of the block object becomes a CommandBatch stored under that name. The
            // sequence is lazy, so blocks are built one by one as forEach stores them.
            if (json.has(NAMED_COMMANDS) && !json.isNull(NAMED_COMMANDS)) {
                val jsonObject = json.getJsonObject(NAMED_COMMANDS)
                jsonObject.keys()
                    .asSequence()
                    .map { it to jsonObject.getJsonObject(it) }
                    .map { block ->
                        val name = block.first
                        val jsonObject = block.second

                        // One block without COMMANDS, or with it null, aborts the whole parse, not
                        // just that block.
                        if (!jsonObject.has(COMMANDS) || jsonObject.isNull(COMMANDS)) {
                            throw IOException("Commands are missed in named command $name block")
                        }
                        // This local list shadows the outer commands, so block commands never
                        // reach the top-level list.
                        val commands = mutableListOf<Command>()

                        // Block commands are transport objects decoded by Command.fromTransport,
                        // unlike the hex strings of the top-level fields.
                        val jsonArray = jsonObject.getJsonArray(COMMANDS)
                        (0 until jsonArray.length()).map { jsonArray.getJsonObject(it) }
                            .map { Command.fromTransport(it) }
                            .run { commands.addAll(this) }

                        // The block's own context is separate from the top-level context and may
                        // be null.
                        val context = jsonObject.optString(CONTEXT, null)
                        val commandBatch = CommandBatch.create(commands, context)

                        name to commandBatch
                    }
                    .forEach { namedCommands[it.first] = it.second }
            }

            return ReaderConfiguration(
                commands,
                namedCommands,
                state,
                context,
                softwareUpdate,
                pinByPassSupport
            )
        } catch (e: JsonException) {
            // The original JsonException is kept as the cause.
            throw IOException("Syntax error", e)
        }
    }

    companion object {
        private const val STATE = "EMV_PROTOCOL_STATE"
        private const val CONTEXT = "CONVERSATION_CONTEXT"
        private const val EMV_COMMANDS = "EMV_COMMANDS"
        private const val EMV_COMMAND = "EMV_COMMAND"
        private const val NAMED_COMMANDS = "NAMED_COMMAND_BLOCKS"
        private const val SOFTWARE_UPDATE = "READER_SOFTWARE_UPDATE"
        private const val COMMANDS = "COMMANDS"
        private const val NECESSARY = "NECESSARY"
        private const val AVAILABLE = "AVAILABLE"
        private const val SUPPORTS_PIN_BYPASS = "SUPPORTS_PIN_BYPASS"
    }
}
