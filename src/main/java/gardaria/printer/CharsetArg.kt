/*
 * Parameter annotation that picks a charset and byte limits for an argument.
 */
package gardaria.printer

@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class CharsetArg(val bytes: Int = 0, val charsetType: Charsets.CharsetType = Charsets.CharsetType.ISO_88591, val maxBytes: Int = 0, val skip: Boolean = false)
