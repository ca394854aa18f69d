/*
 * Prints log entries to standard output. Each level method passes its tag and text to
 * Logger2.LoggerDefaults, which calls back into this class's log with the matching level, and log
 * writes one line.
 */
package app.logging2

import app.util2.now
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * A console logger
 */
class ConsoleLogger: Logger2 {
    override fun debug(
        tag: String,
        str: String
    ) {
        Logger2.LoggerDefaults.debug(this, tag, str)
    }

    override fun error(
        tag: String,
        str: String
    ) {
        Logger2.LoggerDefaults.error(this, tag, str)
    }

    override fun info(
        tag: String,
        str: String
    ) {
        Logger2.LoggerDefaults.info(this, tag, str)
    }

    override fun warning(
        tag: String,
        str: String
    ) {
        Logger2.LoggerDefaults.warning(this, tag, str)
    }

    override fun log(
        level: Logger2.LogLevel2,
        tag: String,
        str: String
    ) {
        // The "hh" pattern is a 12-hour clock with no AM/PM marker, so 13:05:09 prints as
        // 01:05:09. For example, Info with tag Net and text up prints "01:05:09 (Info) - [Net]:
        // up".
        val time = SimpleDateFormat("hh:mm:ss", Locale.US).format( now() )
        println( "$time (${level.name}) - [$tag]: $str" )
    }
}
