/*
 * Runtime-visible parameter annotation that describes how an argument is parsed.
 */
package gardaria.printer

@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class ParseArg(val keyExpression: String = "", val max: Int = 0, val parseFn: String, val size: Int = -1)
