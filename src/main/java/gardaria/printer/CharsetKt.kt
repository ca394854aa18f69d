package gardaria.printer

import java.nio.charset.Charset

/**
 * Gardaria and fallback types get a new Charset instance on every call.
 */
fun CharsetArg.charset(): Charset = this.charsetType.toCharset()
