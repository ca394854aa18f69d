/*
 * Holds the service UUIDs that identify each reader model, grouped into per-family lists, and a
 * getter that joins those lists with the single BP 55 UUID into one list.
 */
package com.fenvevo.reader.core.pinplus.util

import java.util.UUID

internal object ServiceUUIDUtils {
    @JvmField
    val AIR_LITE_SERVICE_UUID: UUID = UUID.fromString("D839FC3C-84DD-4C36-9126-187B07255126")

    // Air Lite, v2
    @JvmField
    val AIR_LITE_V2_SERVICE_UUID: UUID = UUID.fromString("D839FC3C-84DD-4C36-9126-187B07255128")

    // Air with Pinpad
    @JvmField
    val AIR_PIN_SERVICE_UUID: UUID = UUID.fromString("D839FC3C-84DD-4C36-9126-187B07255127")

    // Air v3
    @JvmField
    val AIR_V3_SERVICE_UUID: UUID = UUID.fromString("D839FC3C-84DD-4C36-9126-187B07255129")

    // Air v4
    @JvmField
    val AIR_V4_SERVICE_UUID: UUID = UUID.fromString("D839FC3C-84DD-4C36-9126-187B07255130")

    /**
     * Family lists read the constants above when the object initializes, in declaration order, so
     * a UUID must be declared before the list that includes it or the list holds null.
     */
    @JvmField
    val AIR_SERVICE_UUIDS = listOf(
        AIR_LITE_SERVICE_UUID,
        AIR_LITE_V2_SERVICE_UUID,
        AIR_PIN_SERVICE_UUID,
        AIR_V3_SERVICE_UUID,
        AIR_V4_SERVICE_UUID,
    )

    @JvmField
    val SOLO_SERVICE_UUID: UUID = UUID.fromString("134441A1-384E-4100-9C1D-D0CFF27C5A60")

    @JvmField
    val SOLO_UL_SERVICE_UUID: UUID = UUID.fromString("2d9d68c9-52fa-407b-8a8f-ca406ac390b7")

    @JvmField
    val SOLO_FAMILY_UUIDS = listOf(
        SOLO_SERVICE_UUID,
        SOLO_UL_SERVICE_UUID,
    )

    /**
     * This UUID belongs to no family list, so the combined getter adds it on its own; a new
     * standalone UUID needs the same.
     */
    @JvmField
    val BP_55_PIN_SERVICE_UUID: UUID = UUID.fromString("D839FC3C-84DD-4C36-9126-187B07255125")

    // Pinplus family devices
    @JvmField
    val GMX_SERVICE_UUID: UUID = UUID.fromString("BC2F4CC6-AAEF-4351-9034-D66268E328F0")
    @JvmField
    val GMX_WUBLE_SERVICE_UUID: UUID = UUID.fromString("BC2F4CC6-AAEF-4351-9034-D66268E328F1")
    @JvmField
    val GMX_PINCSR_SERVICE_UUID: UUID = UUID.fromString("E3BBC0AC-6AB5-4D40-A86C-F6AB146C9B4B")
    @JvmField
    val GMX_PINCSR_WAKE_FIX_SERVICE_UUID: UUID =
        UUID.fromString("E3BBC0AC-6AB5-4D40-A86C-F6AB146C9B4C")
    @JvmField
    val GMX_PIN_LITE_SERVICE_UUID: UUID = UUID.fromString("11A7A236-D841-42D1-A99C-061C6E909BF9")
    @JvmField
    val GMX_PIN_LITE_V2_SERVICE_UUID: UUID = UUID.fromString("11A7A236-D841-42D1-A99C-061C6E909BFA")
    @JvmField
    val GMX_PIN_CLESS_SERVICE_UUID: UUID = UUID.fromString("11A7A236-D841-42D1-A99C-061C6E909BFB")

    /**
     * Entries added here reach the combined getter without further change.
     */
    @JvmField
    val PINPLUS_SERVICE_UUIDS = listOf(
        GMX_SERVICE_UUID,
        GMX_WUBLE_SERVICE_UUID,
        GMX_PINCSR_SERVICE_UUID,
        GMX_PINCSR_WAKE_FIX_SERVICE_UUID,
        GMX_PIN_LITE_SERVICE_UUID,
        GMX_PIN_LITE_V2_SERVICE_UUID,
        GMX_PIN_CLESS_SERVICE_UUID,
    )

    @JvmStatic
    val sumUpReaderUUIDs: List<UUID>
        get() {
            return mutableListOf<UUID>().apply {
                addAll(AIR_SERVICE_UUIDS)
                addAll(SOLO_FAMILY_UUIDS)
                add(BP_55_PIN_SERVICE_UUID)
                addAll(PINPLUS_SERVICE_UUIDS)
            }
        }
}
