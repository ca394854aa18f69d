package bluetooth;

/**
 * The meter protocol MeterBluetoothService speaks over the Bluetooth serial link.
 */
public enum MeterType {
    CENTRODYNE_S600,
    CENTRODYNE_S700,
    PULSAR_2030,
    MITAX_400,
    AUTOMETRICS_AM32
}
