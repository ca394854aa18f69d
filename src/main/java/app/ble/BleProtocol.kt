/*
 * Connects a printer session to a Bluetooth LE device and converts between request objects and
 * framed messages. stop creates the BleConnection and a TaxTypeRegistry through BluetoothManager2,
 * then registers this object for their callbacks. Messages coming from the device are wrapped in
 * Packets and queued on a channel, which getStatus reads in arrival order. sendRequest turns a
 * request's constructor parameters into bytes by reflection and sends them through the registry's
 * open listener. Because of that, stop must succeed before sendRequest is called.
 */
package app.ble

import android.bluetooth.BluetoothDevice
import android.content.Context
import app.ble.connection.BleConnection
import app.ble.connection.BleConnectionImpl
import app.bytes.ByteWriter
import app.bytes.MessageMapper
import app.card.file.BinaryBlockFile
import app.card.file.BufferRecord
import app.card.file.FiscalStatusRecord
import app.device.protocol.ProtocolListener
import app.device.protocol.Response
import app.device.protocol.ResultCallback
import app.dispatch.CallbackListenerB
import app.dispatch.ResultListenerE
import app.dispatch.StateListenerB
import app.dispatch.StateListenerD
import app.file.BaseFile
import app.logging2.Log2
import app.printer.errors.PrinterError
import app.printer.events.ActionConfirm
import app.printer.events.TimeoutSource
import app.protocol.DeviceId
import app.protocol.Message2
import app.protocol.Packet
import app.util2.logObject
import bluetooth2.BluetoothManager2
import ct2.StatusEvent
import gardaria.printer.CharsetArg
import gardaria.printer.PrinterException
import gardaria.printer.PrinterRequest
import gardaria.printer.PrinterSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlin.reflect.KProperty1
import kotlin.reflect.KVisibility
import kotlin.reflect.jvm.isAccessible
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor
import layout.FileGroup
import tax.forms.TaxTypeRegistry

class BleProtocol(
    private val context: Context,
    private val bluetoothDevice: BluetoothDevice
) : PrinterSession,
    ProtocolListener,
    ResultCallback,
    StateListenerB,
    CallbackListenerB,
    ActionConfirm,
    ResultListenerE,
    TimeoutSource,
    StateListenerD {

    /**
     * Both stay null until stop runs, and reset sets them back to null, so the next stop builds a
     * new connection and registry.
     */
    private var connection: BleConnection? = null
    private var printer: TaxTypeRegistry? = null

    private val dataSource = BluetoothManager2(context)

    private val requestEncoder = MessageMapper()
    /**
     * timeoutMillis is the time elapsed since this mark, which every connection state change
     * resets; a mark at 10000 read at 13000 gives 3000.
     */
    private var startTime: Long = System.currentTimeMillis()

    /**
     * Buffered, so onNewMessage can queue several messages before getStatus takes them; once the
     * buffer is full, the runBlocking send blocks the callback thread.
     */
    private val responseChannel = Channel<Message2>(Channel.BUFFERED)
    override val timeoutMillis: Long
        get() =  System.currentTimeMillis() - startTime

    private val connectionStatus = MutableStateFlow(false)
    override fun connectionState(): StateFlow<Boolean> = connectionStatus.asStateFlow()

    override suspend fun start() {
    }

    /**
     * Opens the link: as in the other printer sessions, stop is the step that connects.
     */
    override suspend fun stop() {
        withContext(Dispatchers.IO) {
            // When a connection already exists it is only reopened and nothing is registered
            // again; the result of open is not checked on this path.
            if (connection != null) {
                connection!!.open()
                return@withContext
            }

            connection = BleConnectionImpl( context, bluetoothDevice)

            connection?.attach(this@BleProtocol)
            connection?.onStateChanged {
                startTime = System.currentTimeMillis()
            }

            // All listeners are attached before open is called, so they are already in place when
            // the connection opens.
            printer = dataSource.createConnection(this@BleProtocol, connection)
            printer?.displayExtendedStatusEvent?.addListener(this@BleProtocol)
            printer?.displayLedStatusEvent?.addListener(this@BleProtocol)
            printer?.getOpenListener()?.onOpen(this@BleProtocol)
            printer?.getOpenListener()?.onClose(this@BleProtocol)
            printer?.printerSpoolerStatusEvent?.addListener(this@BleProtocol)
            printer?.printerTransferDirectResponseEvent?.addListener(this@BleProtocol)

            val connected = connection?.open()

            Log2.getLogger().debug(
                "BleProtocol",
                "BleDataSource.ProtocolStart() -> $connected"
            )

            // The call throws both when open returns false and when connection is null, since null
            // is not true.
            if (connected != true) {
                throw PrinterException(
                    exception = Exception("BleDataSource.ProtocolStart(): Failed")
                )
            }
        }
    }

    /**
     * The registry is closed before the connection is disabled, and both references are cleared so
     * that stop starts from nothing.
     */
    override suspend fun reset() {
        printer?.close()
        printer = null

        connection?.setEnabled(false)
        connection = null
    }

    override fun onResult(sender: Any?, connected: Boolean) {
        Log2.getLogger().debug(
            "BleProtocol",
            "OnConnectionStatusChanged($connected)"
        )
        // The reported value replaces the current one and reaches collectors of connectionState.
        connectionStatus.update { connected }
    }

    override fun onMessageDelivered(sender: Any?, msg: StatusEvent?) {
        Log2.getLogger().debug(
            "BleProtocol",
            "OnMessageDelivered(${msg?.packet?.label}): TransmitOk = ${msg?.success}"
        )
    }

    override fun dispatch(sender: Any?, args: FiscalStatusRecord?) {
        Log2.getLogger().debug(
            "BleProtocol",
            "onDisplayExtendedStatus($sender, $args)"
        )
    }

    override fun onNewMessage(message: BaseFile?) {
        Log2.getLogger().debug(
            "BleProtocol",
            "onNewMessage($message)"
        )

        // A null message is logged and then dropped, so nothing is queued and getStatus keeps
        // waiting.
        if (message == null) return

        runBlocking {
            // The command, subcommand and body come from the incoming file, the two device ids are
            // fixed, and the fifth argument is always zero.
            val packet = Packet(
                DeviceId.Id1,
                DeviceId.Id2,
                message.command,
                message.subCommand,
                0x00.toByte(),
                message.body.toList()
            )
            responseChannel.send(Message2(listOf(packet)))
        }
    }

    override fun dispatch(sender: Any?, args: BinaryBlockFile?) {
        Log2.getLogger().debug(
            "BleProtocol",
            "onPrinterTransferDirectResponse($args)"
        )
    }

    override fun dispatch(sender: Any?, args: PrinterError?) {
        Log2.getLogger().debug(
            "BleProtocol",
            "onPrinterSpoolerStatusReceived($args)"
        )
    }

    override fun onResponse(response: Response?) {
        Log2.getLogger().debug(
            "BleProtocol",
            "Log(${response?.message}, ${response?.error?.stackTraceToString()})"
        )
    }

    /**
     * Suspends until onNewMessage has queued a message; each queued message is returned to exactly
     * one caller.
     */
    override suspend fun getStatus(): Message2 {
        return responseChannel.receive()
    }

    override fun dispatch(sender: Any?, args: BufferRecord?) {
        Log2.getLogger().debug(
            "BleProtocol",
            "onDisplayLedStatus($args)"
        )
    }

    override suspend fun sendRequest(totalRequest: PrinterRequest) {
        Log2.getLogger().debug(
            "BleProtocol",
            "Send request: ${totalRequest.requestCommand}"
        )

        logObject(totalRequest, "BleProtocol")

        // Each primary-constructor parameter is encoded from the public property of the same name.
        val bytesWriter = ByteWriter()
        val totalRequestType = totalRequest::class
        val totalRequestConstructor = totalRequestType.primaryConstructor
            ?: throw IllegalArgumentException("Class ${totalRequestType.simpleName} must have a constructor")

        // Parameters are visited in declaration order, so the byte layout follows the order of the
        // primary constructor.
        for (constructorParameter in totalRequestConstructor.parameters) {
            val charsetArg = constructorParameter.annotations
                .filterIsInstance<CharsetArg>()
                .firstOrNull()

            // Only an explicit skip = true drops a parameter; a parameter without CharsetArg is
            // written with a null charsetArg.
            if (charsetArg?.skip == true) continue

            // The request classes keep their properties private, as MessageFactory reads them.
            @Suppress("UNCHECKED_CAST")
            val totalRequestProperty = (totalRequestType.memberProperties
                .firstOrNull { it.name == constructorParameter.name } as KProperty1<Any, *>?)
                ?.also { it.isAccessible = true }
                ?: throw IllegalArgumentException(
                    "Class ${totalRequestType.simpleName} has no property for constructor parameter ${constructorParameter.name}"
                )

            // A property that reads as null aborts the whole request, so a nullable parameter must
            // hold a value or be marked skip.
            val parameterValue = totalRequestProperty.get(totalRequest)
                ?: throw IllegalArgumentException(
                    "Failed to get value ${totalRequestType.simpleName}.${constructorParameter.name}"
                )

            requestEncoder.writeProperty(
                bytesWriter,
                constructorParameter,
                charsetArg,
                parameterValue)
        }

        // The encoded parameters become the body of a BaseFile that carries the request's command
        // and the PC and TAX groups.
        val message = BaseFile(
            totalRequest.requestCommand,
            bytesWriter.stream.toByteArray(),
            FileGroup.PC,
            FileGroup.TAX
        )

        // Throws if stop has not created the registry or reset has cleared it; 3000 is passed to
        // send as is.
        printer!!.getOpenListener().send(message, 3000)
    }
}
