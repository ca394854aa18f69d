/*
 * Lists reader columns in the index order loadAll reads by position.
 */
package app.storage

internal val COLUMNS = arrayOf(
    "tag",
    "name",
    "model",
    "color",
    "serial",
    "pa_version_code",
    "pa_version_name",
    "fw_version",
    "ble_version",
    "hw_capabilities",
    "dukpt_ksn_size"
)
