/*
 * Frame that wraps a message and shares its element array and payload, so the header and body live
 * in one buffer.
 */
package ct5.protocol;

public class Envelope<T extends ActionSubmitPin> extends Frame {
    public T getMessage() {
        return (T) message;
    }



    public Envelope(Element[] caches, byte[] payload, T msg) {
        elements = caches;
        this.payload = payload;
        this.message = msg;
        msg.bind(caches, getBytes(), this.getByteValue());
    }

    public Envelope(T msg, short payloadTypeCode, boolean isResponse) {
        message = msg;
        payload = msg.getPayload();
        elements = message.getElements();
        // The message's type code goes into header element 2 and its tail length into element 5.
        setFields(message.getType(), message.getTypeCode(), payloadTypeCode, isResponse, msg.getTailLength());

        msg.updateChecksum();

    }

}
