/*
 * Five payment field name strings, kept in a module-internal array.
 */
package app.cardpayment

internal val names = arrayOf(
    "gratuityAmount",
    "localUUID",
    "readerSwVersion",
    "apiReference",
    "magnesPaypalClientMetaDataId",
)
