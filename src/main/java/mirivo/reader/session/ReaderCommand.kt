/*
 * Defines the requests a reader session hands to its CommandHandler: a batch of commands, one
 * built command, the collected descriptor bytes, or a failure reason.
 */
package mirivo.reader.session

import cardreader.Command
import cardreader.Command2
import com.torlatro.sdk.feature.cardreader.payment.FailureReason

internal sealed class ReaderCommand : Command2 {
    class CommandList(val commands: List<Command>) : ReaderCommand()
    class SingleCommand(val command: Command.CommandBuilder) : ReaderCommand()
    class DescriptorsResult(val descriptors: List<ByteArray>) : ReaderCommand()
    class ErrorResult(val reason: FailureReason) : ReaderCommand()
}
