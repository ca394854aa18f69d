package ug;

import app.codes2.Coded;

/**
 * The fare tables an MI400 fare query (FQ) can ask for, by the code that follows "FQ," in the
 * query. The plain fare number has no code: a query with none of these codes asks for it.
 */
public enum FareTableType implements Coded {
    FARE_TABLE_NUMBER(null),
    FARE_TABLE_EXTRA_COST("EC"),
    FARE_TABLE_NAME_DATE("ND"),
    FARE_TABLE_LIST_FARES("LF"),
    FARE_TABLE_LIST_EXTRAS("LE");

    private final String code;

    FareTableType(String code) {
        this.code = code;
    }

    @Override
    public String getCode() {
        return code;
    }
}
