/*
 * A reader counts as capable only if dukptKsnSize is 12 and its software version code meets a
 * fixed minimum.
 */
package cardreader

fun CardReaderInfo.isCapable(): Boolean {
    return this.dukptKsnSize == 12 && this.software.softwareVersionCode >= 0x1010000L
}
