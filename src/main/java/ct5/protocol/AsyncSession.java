/*
 * Adds a blocking send and link-state tracking to Ct5Session. sendBlocking hands the frame bytes
 * to one worker thread, waits up to a second on a gate that the task signals, then reports the
 * result to listeners. The transport's callback goes through LinkListener, which updates connected
 * and then calls the abstract onLinkStateChanged. init must run first, because it builds the
 * listener and the link controller.
 */
package ct5.protocol;

import app.device.protocol.ProtocolListener;
import app.device.protocol.ResultCallback;
import app.device.protocol.ResultCode;
import app.device.protocol.Transport;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import util.Gate;
import util.LinkController;
import util.Slot;

public abstract class AsyncSession extends Ct5Session {

    private boolean ready = false;
    protected boolean connected = false;
    LinkListener listener;
    private LinkController linkController;
    /**
     * The single worker thread runs queued send tasks in the order they were submitted.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private Gate gate = new Gate();

    private Object monitor = new Object();

    /**
     * linkController exists only after init, so earlier calls throw NullPointerException. disable
     * swallows that exception.
     */
    public void setEnabled(boolean val) {
        linkController.setEnabled(val);
    }

    public void disable() {
        try {
            setEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ResultCode sendBlocking(Frame msg) {
        // Seeded with MESSAGE_FAILED, which is what the caller gets if the task has not stored its
        // result by the time the wait ends.
        ResultCode res = ResultCode.MESSAGE_FAILED;
        Slot<ResultCode> out = new Slot<>(res);
        // Holding monitor means a second caller cannot replace gate while the first is still
        // waiting on it.
        synchronized (monitor) {

            // A fresh gate per send, so the signal awaited is the new task's.
            gate = new Gate();
            executor.execute(new SendTask(msg.getBytes(), out, gate));
            // waits up to one second for the send task
            gate.await(1_000);
        }
        // The result is read and reported outside the lock, so listeners run while another send
        // may already be starting.
        ResultCode sent = out.value;
        notifySent(msg, sent);
        return (sent);
    }


    private class SendTask implements Runnable {
        byte[] payload;
        Slot<ResultCode> result;
        Gate gate;

        SendTask(byte[] payload, Slot<ResultCode> result, Gate gate) {
            this.gate = gate;
            this.payload = payload;
            this.result = result;
        }

        @Override
        public void run() {
            // The result is stored before the signal so that it is in place when the waiting
            // thread is released.
            result.value = getLink().transmit(payload);
            gate.signal();

        }
    }

    @Override
    protected void init(int options, int directives, ProtocolListener logFunc, Transport link) {
        super.init(options, directives, logFunc, link);
        listener = new LinkListener();
        listener.owner = this;
        link.addCallback(listener);
        linkController = new LinkController(link);
    }


    protected abstract void onLinkStateChanged(boolean newState);

    private class LinkListener implements ResultCallback {

        AsyncSession owner;

        @Override
        public void onResult(Object context, boolean val) {
            // connected is updated before the callback so the subclass can read the new state from
            // it.
            owner.connected = val;

            owner.onLinkStateChanged(val);


        }
    }
}
