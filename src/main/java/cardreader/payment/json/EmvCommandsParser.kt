/*
 * Decodes the final batch of reader commands into an EmvCommandList. The response is accepted only
 * when EMV_PROTOCOL_STATE equals ISSUE_READER_COMMAND_AND_COMMUNICATION_FINISHED, and commands are
 * extracted the same way as in EmvCommandStateParser.
 */
package cardreader.payment.json

import app.remote.ApiResponse2.JsonParser
import cardreader.Command
import json.JsonException
import json.JsonObject2
import java.io.IOException

internal class EmvCommandsParser : JsonParser<EmvCommandList> {

    override fun parse(json: JsonObject2): EmvCommandList {
        try {
            val commands = getJsonArray(json, "EMV_COMMANDS")?.let {
                (0 until it.length())
                    .map { i -> it.getString(i) }
                    .map { commandHex -> Command.fromHex(commandHex) }
                    .filterNotNull()
            } ?: getString(json, "EMV_COMMAND")?.let { Command.fromHex(it) }?.let { listOf(it) }
            val state = getString(json, "EMV_PROTOCOL_STATE")
            // A missing state is null and fails this equality as well, so it gets the mismatch
            // message rather than a missing-field one.
            if (state != "ISSUE_READER_COMMAND_AND_COMMUNICATION_FINISHED") {
                throw IOException("EMV_PROTOCOL_STATE field is not match expected value")
            }
            // An empty EMV_COMMANDS array passes this check and yields an empty list.
            commands ?: throw IOException("EMV_COMMAND field is missed or null")
            return EmvCommandList(commands)
        } catch (e: JsonException) { // Wrap mapping exception to IO exception
            throw IOException("Syntax error", e)
        }
    }
}
