package gardaria.quanetro

/**
 * The meter's side of a Gardaria session setup, handed to the setup controller.
 */
interface PrinterPort
