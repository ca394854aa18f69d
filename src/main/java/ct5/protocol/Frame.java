/*
 * Header codec that also holds the wrapped message and an acked flag, which Ct5Session.Receiver
 * sets under the frame's monitor before calling notify.
 */
package ct5.protocol;

import app.device.protocol.HexUtil;

public abstract class Frame extends MessageCodec {
    protected ActionSubmitPin message;


    public byte[] getBytes() {
        return payload;
    }

    private boolean acked = false;

    public void setAcked(boolean ack) {
        acked = ack;

    }

    @Override
    public String toString() {

        try {
            // If formatting throws, Object's default text is returned.
            return ("[" + HexUtil.shortToHex(getShortValue()) + "]:" + HexUtil.bytesToHexRange(payload, 0, 20) + "." + HexUtil.bytesToHexRange(payload, 20, getIntValue()));
        } catch (Exception e) {
        }
        return super.toString();

    }


}
