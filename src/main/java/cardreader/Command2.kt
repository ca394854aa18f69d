/*
 * Marker interface for reader commands, with one ready-made default command object.
 */
package cardreader

interface Command2 {
    object DefaultCommand : Command2
}
