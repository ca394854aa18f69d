package image.plain

import image.decode.DecodeOptions

/**
 * An encoded image (PNG, JPEG, ...) as its bytes.
 */
class PlainDecodeOptions(val data: ByteArray) : DecodeOptions
