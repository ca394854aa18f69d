package app.receipt2;

/**
 * Replies of the MI400 meter, by the text that starts the reply frame: NAK, ERR or ACK, with the
 * request they answer after a comma.
 */
public enum ResponseType {
    RESPONSE_NAK("NAK"),
    RESPONSE_NAK_BFF("NAK,BFF"),
    RESPONSE_NAK_BTF("NAK,BTF"),
    RESPONSE_ERR("ERR"),
    RESPONSE_ACK("ACK"),
    RESPONSE_ACK_BFI("ACK,BFI"),
    RESPONSE_ACK_BFF("ACK,BFF"),
    RESPONSE_ACK_BFU("ACK,BFU"),
    RESPONSE_ACK_BFS("ACK,BFS"),
    RESPONSE_ACK_BTU("ACK,BTU"),
    RESPONSE_ACK_BTF("ACK,BTF"),
    RESPONSE_ACK_VQ("ACK,VQ"),
    RESPONSE_ACK_MS("ACK,MS"),
    RESPONSE_ACK_RQ("ACK,RQ");

    private final String text;

    ResponseType(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
