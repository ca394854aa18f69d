package app.cardreader.configuration

/**
 * Accepts a configuration payload only when each of its named commands is one of the allowed commands.
 */
class AllowedCommandsFilter(private val allowedCommands: Set<String>) : PayloadFilter {
    override fun accepts(payload: ReaderConfiguration): Boolean = allowedCommands.containsAll(payload.namedCommands.keys)
}
