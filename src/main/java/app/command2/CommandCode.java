/*
 * Maps each meter command to the short code text that Command writes before its checksum.
 */
package app.command2;

import app.codes2.Coded;

public enum CommandCode implements Coded {

    CMD_VERSION("VQ"),
    CMD_STATUS_SHORT("SQ"),
    CMD_STATUS_CONTINUOUS_SHORT("SQC"),
    CMD_STATUS_EXTENDED("ES"),
    CMD_STATUS_CONTINUOUS_EXTENDED("ESC"),
    CMD_GENERAL_INFO("GQ"),
    CMD_FARE_TABLE("FQ"),
    CMD_FARE_RESTRICTION("FR"),
    CMD_EXTRAS_RESTRICTION("FER"),
    CMD_ORDER_ID_CUSTOMER("C"),
    CMD_RECEIPT_DATA("RQ"),
    CMD_REPORT_DATA("RPQ"),
    CMD_STATE_CHANGE("SC"),
    CMD_CUSTOMER("CS"),
    CMD_PRINT_CLEAR("PR"),
    CMD_PRINT_TEXT("PL"),
    CMD_PRINT_COMMIT("PC");

    private final String code;

    CommandCode(String code) {
        this.code = code;
    }

    /**
     * Parameterised commands append their argument directly after this text, so e.g. SC is
     * followed immediately by the state.
     */
    @Override
    public final String getCode() {
        return code;
    }
}
