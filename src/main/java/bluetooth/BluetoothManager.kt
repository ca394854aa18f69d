package bluetooth

/** The Bluetooth entry point under the name the reader code uses: the same type as BluetoothManager2. */
typealias BluetoothManager = BluetoothManager2
