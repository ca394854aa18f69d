/*
 * Turns a backend JSON payload into ConversationData. A protocol state is required, and commands
 * are gathered from both an array field and a single-command field. JSON errors surface as
 * IOException, so callers handle a single exception type.
 */
package app.emv

import app.remote.ApiResponse2
import json.JsonException
import json.JsonObject2
import cardreader.Command
import java.io.IOException

internal class ConversationParser : ApiResponse2.JsonParser<ConversationData> {

    override fun parse(json: JsonObject2) = try {
        json.run {
            // A missing or null state is a hard failure, unlike every other field here.
            if (!has("EMV_PROTOCOL_STATE") || isNull("EMV_PROTOCOL_STATE")) {
                throw IOException("EMV_PROTOCOL_STATE field is missed or null")
            }
            val state = getString("EMV_PROTOCOL_STATE")
            val commands = mutableListOf<Command>()
            if (has("EMV_COMMANDS") && !isNull("EMV_COMMANDS")) {
                val commandArray = getArray("EMV_COMMANDS")
                commands.addAll((0 until commandArray.length()).map { commandArray.getString(it) }.map { Command.fromHex(it) })
            }
            // A single EMV_COMMAND is appended after any array commands, so both fields can
            // contribute. If neither field is present, the list is empty.
            if (has("EMV_COMMAND") && !isNull("EMV_COMMAND")) {
                commands.add(Command.fromHex(getString("EMV_COMMAND")))
            }
            val context = if (has("CONVERSATION_CONTEXT") && !isNull("CONVERSATION_CONTEXT"))
                getString("CONVERSATION_CONTEXT") else null
            ConversationData(
                commands = commands,
                state = state,
                context = context,
            )
        }
    } catch (e: JsonException) {
        throw IOException("Syntax error", e)
    }

}
