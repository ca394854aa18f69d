/*
 * Booking sources with fixed integer codes, repeated as int constants for places that need a plain
 * int; getSource maps a code back to its constant.
 */
package com.cyridor.common.data.order;

public enum Source {
    none(0),
    dispatch(1),
    street(2),

    web(17),
    mobile(18),
    reception(19),
    ivr(20),
    express(21),
    whatsapp(22),
    api(99),
    mixed(999);

    /**
     * Each constant equals the matching enum code; mixed (999) has no int constant.
     */
    public static final int NONE = 0;
    public static final int DISPATCH = 1;
    public static final int STREET = 2;
    public static final int WEB = 17;
    public static final int MOBILE = 18;
    public static final int RECEPTION = 19;
    public static final int IVR = 20;
    public static final int EXPRESS = 21;
    public static final int WHATSAPP = 22;
    public static final int API = 99;

    final int code;
    Source(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Linear scan over values(); for example 22 returns whatsapp, while an unknown code such as 5
     * falls through and returns none, not null or an exception.
     */
    static public Source getSource(int code) {
        for(Source source: Source.values()) {
            if (source.getCode() == code) {
                return source;
            }
        }
        return none;
    }
}
