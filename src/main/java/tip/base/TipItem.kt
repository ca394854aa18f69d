package tip.base

/**
 * Root of the tip items. Not sealed: QRC references outside this package are tip items too.
 */
interface TipItem
