/*
 * Message whose getType returns the value given to the constructor; elements and payload are
 * stored without binding.
 */
package ct5.protocol;

public class TypedMessage extends BaseMessage {

    public TypedMessage(short msgType, byte[] payload, Element[] elements) {
        this.elements = elements;
        this.payload = payload;
        this.typeCode = msgType;
    }

    short typeCode;

    @Override
    public short getType() {
        return typeCode;
    }
}
