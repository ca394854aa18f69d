/*
 * A key made of two TariffRefs and a MeterRef, any of which may be null, plus a reversed flag.
 * equals and hashCode compare the three references through null-tolerant helpers and ignore
 * reversed, so keys that differ only in that flag are equal.
 */
package tariff.key;

import tariff.MeterRef;
import tariff.TariffRef;

final class MatchKey {
    private final TariffRef first;
    private final TariffRef second;
    private final boolean reversed;
    private final MeterRef state;

    MatchKey(TariffRef first, TariffRef second, MeterRef state, boolean reversed) {
        this.first = first;
        this.second = second;
        this.state = state;
        this.reversed = reversed;
    }

    private static boolean equalOrBothNull(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    private static int hashOrZero(Object object) {
        return object == null ? 0 : object.hashCode();
    }

    MeterRef getState() {
        return state;
    }

    TariffRef getFirst() {
        return first;
    }

    TariffRef getSecond() {
        return second;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof MatchKey)) {
            return false;
        }
        MatchKey key = (MatchKey) object;
        return equalOrBothNull(first, key.first) && equalOrBothNull(second, key.second) && equalOrBothNull(state, key.state);
    }

    public boolean hasNoSecond() {
        return second == null;
    }

    @Override
    public int hashCode() {
        // XOR ignores order, so swapping first and second gives the same hash, even though equals
        // still tells the two keys apart.
        return hashOrZero(first) ^ hashOrZero(second) ^ hashOrZero(state);
    }

    @Override
    public String toString() {
        // Prints the meter's id instead of the object itself, or "null" when there is no meter.
        return "[ " + first + " , " + second + " : " + (state == null ? "null" : state.getId()) + " ]";
    }
}
