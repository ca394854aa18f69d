/*
 * Outcome of a bond request, telling failure apart from an existing bond and from a bond just
 * made.
 */
package bluetooth

enum class BondResult {
    Failed,
    AlreadyBonded,
    Bonded
}
