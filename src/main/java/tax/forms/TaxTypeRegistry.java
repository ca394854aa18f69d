package tax.forms;

import app.dispatch.CallbackBinderC;
import app.dispatch.ResultBinderE;
import app.dispatch.StateBinderB;
import app.dispatch.StateBinderD;
import app.notify.Dispatcher;
import channelconnection.ChannelConnection;

/**
 * The listener lists of a tax device session, one per record type. A record received from the
 * device is routed to the list of its type (route), and every listener registered there gets it
 * with this registry as the source.
 */
public class TaxTypeRegistry {

    /**
     * Receives the records of one list.
     *
     * @param <P> record type
     */
    public interface Listener<P> {
        void dispatch(Object source, P payload);
    }

    // Tax files
    public final Dispatcher<Listener<BindingListener>, BindingListener> basicListeners = listeners();
    public final Dispatcher<Listener<BindingListener>, BindingListener> binaryBlockListeners = listeners();
    public final Dispatcher<Listener<BindingListener>, BindingListener> byteCounterListeners = listeners();
    public final Dispatcher<Listener<BindingListener>, BindingListener> counterListeners = listeners();
    public final Dispatcher<Listener<BindingListener>, BindingListener> dateFlagListeners = listeners();
    public final Dispatcher<Listener<BindingListener>, BindingListener> dateRecordListeners = listeners();
    public final Dispatcher<Listener<BindingListener>, BindingListener> emptyRecordListeners = listeners();
    public final Dispatcher<Listener<BindingListener>, BindingListener> flagListeners = listeners();
    public final Dispatcher<Listener<BindingListener>, BindingListener> mixedListeners = listeners();
    public final Dispatcher<Listener<BindingListener>, BindingListener> noRecordListeners = listeners();
    public final Dispatcher<Listener<BindingListener>, BindingListener> profileListeners = listeners();
    public final Dispatcher<Listener<BindingListener>, BindingListener> shortStatusListeners = listeners();
    public final Dispatcher<Listener<BindingListener>, BindingListener> singleByteListeners = listeners();
    public final Dispatcher<Listener<BindingListener>, BindingListener> standardTaxListeners = listeners();
    public final Dispatcher<Listener<BindingListener>, BindingListener> threeRecordListeners = listeners();
    public final Dispatcher<Listener<BindingListener>, BindingListener> uint32ArrayListeners = listeners();

    // Action records
    public final Dispatcher<Listener<BindingListener>, BindingListener> componentI0 = listeners();
    public final Dispatcher<Listener<BindingListener>, BindingListener> componentK = listeners();
    public final Dispatcher<Listener<BindingListener>, BindingListener> componentK0 = listeners();
    public final Dispatcher<Listener<BindingListener>, BindingListener> componentL = listeners();
    public final Dispatcher<Listener<BindingListener>, BindingListener> componentL0 = listeners();
    public final Dispatcher<Listener<BindingListener>, BindingListener> componentP0 = listeners();
    public final Dispatcher<Listener<BindingListener>, BindingListener> componentR = listeners();

    // Layouts, by their two-letter file code
    public final Dispatcher<Listener<BindingListener>, BindingListener> handlers0Y = listeners();
    public final Dispatcher<Listener<BindingListener>, BindingListener> handlersA2 = listeners();
    public final Dispatcher<Listener<BindingListener>, BindingListener> handlersB0 = listeners();
    public final Dispatcher<Listener<BindingListener>, BindingListener> handlersBO = listeners();
    public final Dispatcher<Listener<BindingListener>, BindingListener> handlersBU = listeners();
    public final Dispatcher<Listener<BindingListener>, BindingListener> handlersC0 = listeners();
    public final Dispatcher<Listener<BindingListener>, BindingListener> handlersCD = listeners();
    public final Dispatcher<Listener<BindingListener>, BindingListener> handlersD4 = listeners();
    public final Dispatcher<Listener<BindingListener>, BindingListener> handlersE1 = listeners();
    public final Dispatcher<Listener<BindingListener>, BindingListener> handlersID = listeners();
    public final Dispatcher<Listener<BindingListener>, BindingListener> handlersMF = listeners();
    public final Dispatcher<Listener<BindingListener>, BindingListener> handlersRQ = listeners();
    public final Dispatcher<Listener<BindingListener>, BindingListener> handlersTA = listeners();
    public final Dispatcher<Listener<BindingListener>, BindingListener> handlersYT = listeners();

    // Device state changes (the state value is the payload)
    public final Dispatcher<Listener<Object>, Object> deviceStateListeners = listeners();

    // Printer session events
    public final ResultBinderE displayExtendedStatusEvent = new ResultBinderE();
    public final StateBinderD displayLedStatusEvent = new StateBinderD();
    public final StateBinderB printerSpoolerStatusEvent = new StateBinderB();
    public final CallbackBinderC printerTransferDirectResponseEvent = new CallbackBinderC();

    /** The printer connection of a session; null for a registry that only routes. */
    private final ChannelConnection connection;

    public TaxTypeRegistry() {
        this(null);
    }

    public TaxTypeRegistry(ChannelConnection connection) {
        this.connection = connection;
    }

    /** The session's connection: its open and close callbacks, and sending. */
    public ChannelConnection getOpenListener() {
        return connection;
    }

    /** Closes the session's connection, if any. */
    public void close() {
        if (connection != null) {
            connection.close();
        }
    }

    /**
     * Hands record to the listeners of its type. Returns false, and does nothing, when that type
     * has no listener.
     */
    public boolean route(BindingListener record) {
        if (!record.hasListeners(this)) {
            return false;
        }
        record.notifyListeners(this);
        return true;
    }

    private static <P> Dispatcher<Listener<P>, P> listeners() {
        return new Dispatcher<>((listener, source, payload) -> listener.dispatch(source, payload));
    }
}
