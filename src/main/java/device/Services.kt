package device

interface Services {
    fun getSystemInfo(): SystemInfo
    fun getClock(): Clock
    fun getBluetooth(): BluetoothAccess

    /**
     * The companion delegates to a single LazyServices, so Services.getClock() and the other
     * getters share process-wide instances.
     */
    companion object Instance : Services by LazyServices()
}
