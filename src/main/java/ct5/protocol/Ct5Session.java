/*
 * Base session that wires a transport to protocol handling and passes events on to listeners. init
 * stores the link and logger, creates the Receiver and an ActionChooseOption built with it, and
 * installs that as the link's handler. Received frames go through Receiver.onFrameReceived:
 * handleMessage, then checkHandled, then notifyReceived; acks go to onAckReceived and mark
 * matching pending frames. send and sendRequest transmit directly on the link, and each listener
 * call is wrapped so that one throwing listener is logged at severity 6 while the rest still run.
 */
package ct5.protocol;

import app.device.protocol.ProtocolListener;
import app.device.protocol.ResultCode;
import app.device.protocol.Transport;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import util.UnsignedBytes;

public class Ct5Session {

    protected ActionChooseOption session;
    protected Receiver receiver;


    private Object owner;
    Transport link;

    protected Ct5Session() {

    }

    // true when the frame was not recognised
    protected boolean checkHandled(Frame msg) {
        // Receiver catches this exception and reports the frame as unknown, so frames count as
        // unknown unless a subclass overrides this method.
        throw new NullPointerException();

    }


    protected String getName() {
        throw new NullPointerException();

    }


    class Queues {
        LinkedList<Object> items = new LinkedList<>();
        LinkedList<Frame> pending = new LinkedList<>();
    }

    Queues queues = new Queues();
    private ProtocolListener transport;
    protected List<Listener> listeners = new ArrayList<>();
    protected boolean running = false;

    public Object getOwner() {
        return owner;
    }

    public boolean isRunning() {
        return running;
    }

    protected void onAckReceived(Envelope<PairMessage> msg) {
        for (Listener l : listeners) {
            try {


                l.onAckReceived(getOwner(), msg);


            } catch (Exception e) {
                log(6, "Error handling OnCt5AckReceived: " + e.getMessage());
            }

        }
        log(3, "ACK Rx" + msg.getMessage().getSecondValue() + " | " + msg.getMessage().getFirstValue());
    }

    protected void handleMessage(Frame msg) {

        if (isRunning()) {
            // While running, a frame of type PairMessage.CODE is answered with a pair request
            // carrying its type and its reference from header element 3.
            if (msg.getShortValue() == PairMessage.CODE) {
                sendRequest(msg.getShortValue(), msg.getLimit());
            }
        }
    }
    public ResultCode send(Frame msg) {
        ResultCode res = ResultCode.OK;

        res = link.transmit(msg.getBytes());
        notifySent(msg, res);
        return res;
    }

    protected void notifySent(Frame msg, ResultCode res) {

        for (Listener l : listeners) {
            try {


                l.onMessageSent(getOwner(), msg, res);
            } catch (Exception e) {
                log(6, "Error handling OnCt5MessageSent: " + e.getMessage());
            }
        }
        log(res == ResultCode.OK ? 3 : 4, "Ct5 Msg Sent: " + res.toString() + " -> " + msg.toString());

    }

    protected void notifyReceived(Frame msg, boolean unknown) {

        for (Listener l : listeners) {
            try {


                l.onMessageReceived(getOwner(), msg, unknown);
            } catch (Exception e) {
                log(6, "Error handling OnCt5AckReceived: " + e.getMessage());
            }
        }
        if (unknown) log(4, "MSG UK Rx" + msg.toString());
        else
            log(3, "MSG Rx" + msg.toString());
    }

    public Transport getLink() {
        return link;
    }


    protected void init(int options, int directives, ProtocolListener logFunc, Transport link) {
        this.link = link;
        transport = logFunc;
        owner = this;
        receiver = new Receiver(this);
        this.session = new ActionChooseOption(options, directives, transport, receiver);
        this.link.setHandler(this.session);

    }

    /**
     * Callers use 3 for routine traffic, 4 for failed sends and unknown frames, and 6 for listener
     * errors.
     */
    protected void log(int severity, String text) {
        UnsignedBytes.log(transport, severity, "CT5MNG", text, severity == 6);
    }

    @Override
public String toString() {
    return (getName() + " " + (link == null ? "null" : link.toString()));
}


    public ResultCode sendRequest(short msgType, short resultRef) {


        PairMessage msg = new PairMessage(msgType, resultRef);

        // The session reference goes into header element 3; unlike send, this path does not call
        // notifySent.
        Frame out = new Envelope<>(msg, session.getReference(), false);

        ResultCode res = ResultCode.OK;

        res = link.transmit(out.getBytes());

        return res;
    }


    public interface Listener {


        void onAckReceived(Object owner, Envelope<PairMessage> msg);

        void onMessageReceived(Object owner, Frame msg, boolean unknown);

        void onMessageSent(Object owner, Frame msg, ResultCode txResult);

    }

    protected class Receiver implements ActionRefundAccepted {
        Ct5Session owner;

        Receiver(Ct5Session owner) {
            this.owner = owner;
        }


        @Override
        public void onFrameReceived(Object context, Frame msg) {


            // handleMessage runs before checkHandled, so any pair reply is transmitted before
            // listeners hear of the frame.
            owner.handleMessage(msg);

            boolean unknown = false;
            try {
                unknown = owner.checkHandled(msg);
            } catch (Exception e) {
                log(6, "Error handling  OnCt5MessageReceived: " + e.getMessage());
                unknown = true;
            }
            owner.notifyReceived(msg, unknown);

        }

        @Override
        public void onAckReceived(Object owner, Envelope<PairMessage> msg) {
            this.owner.onAckReceived(msg);
            // Locks the enclosing session's queues; init passes that same session as owner, so
            // this is the lock on the list being scanned.
            synchronized (queues) {
                for (Frame m : this.owner.queues.pending) {
                    // A match needs the ack's first value to equal the frame's reference (header
                    // element 3) and its second value to equal the frame's type (header element
                    // 1); only the first match is acked, and it stays in the list.
                    if (msg.getMessage().getFirstValue() == m.getLimit()) {
                        if (msg.getMessage().getSecondValue() == m.getShortValue()) {
                            // The frame's own monitor must be held to call notify, which wakes a
                            // thread waiting on that frame.
                            synchronized (m) {
                                m.setAcked(true);
                                m.notify();
                            }
                            break;
                        }

                    }
                }
            }

        }
    }


}
