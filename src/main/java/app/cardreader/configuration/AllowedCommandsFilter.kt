package app.cardreader.configuration

/**
 * Accepts a configuration payload only when its state is one of the allowed commands.
 */
class AllowedCommandsFilter(private val allowedCommands: Set<String>) : PayloadFilter {
    override fun accepts(payload: ReaderConfiguration): Boolean = payload.state in allowedCommands
}
