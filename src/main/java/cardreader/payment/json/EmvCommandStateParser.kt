/*
 * Turns one EMV conversation step from JSON into an EmvCommandState made of a command list,
 * EMV_PROTOCOL_STATE and CONVERSATION_CONTEXT. All three are required, and each missing one raises
 * IOException.
 */
package cardreader.payment.json

import app.remote.ApiResponse2.JsonParser
import cardreader.Command
import json.JsonException
import json.JsonObject2
import java.io.IOException

internal class EmvCommandStateParser : JsonParser<EmvCommandState> {

    override fun parse(json: JsonObject2): EmvCommandState {
        try {
            // The EMV_COMMANDS array wins when present, and hex entries for which Command.fromHex
            // gives null are dropped, so two entries with one bad one yield one command. The
            // single EMV_COMMAND is used only when there is no array.
            val commands = getJsonArray(json, "EMV_COMMANDS")?.let {
                (0 until it.length()).map { i -> it.getString(i) }.map { commandHex -> Command.fromHex(commandHex) }.filterNotNull()
            } ?: (getString(json, "EMV_COMMAND")?.let { Command.fromHex(it) }?.let { listOf(it) })
            val state = getString(json, "EMV_PROTOCOL_STATE")
                ?: throw IOException("EMV_PROTOCOL_STATE field is missed or null")
            val context = getString(json, "CONVERSATION_CONTEXT")
                ?: throw IOException("CONVERSATION_CONTEXT field is missed or null")
            // This check runs after state and context, so a response missing both state and
            // commands reports the state error.
            commands ?: throw IOException("EMV_COMMAND field is missed or null")
            return EmvCommandState(state, commands, context)
        } catch (e: JsonException) { // Wrap mapping exception to IO exception
            throw IOException("Syntax error", e)
        }
    }
}
