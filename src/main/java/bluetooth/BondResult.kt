package bluetooth

/**
 * Outcome of bond. AlreadyBonded and Bonded are separate results.
 */
internal enum class BondResult {
    Failed,
    AlreadyBonded,
    Bonded
}
