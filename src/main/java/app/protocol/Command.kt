/*
 * Base for string-named commands, whose mutable index starts at -1.
 */
package app.protocol

abstract class Command(val command: String) {
    var index = -1
}
