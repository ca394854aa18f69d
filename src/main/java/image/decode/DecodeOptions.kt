package image.decode

/**
 * What a [BitmapDecoder] turns into a bitmap; each kind of image has its own options type.
 */
interface DecodeOptions
