/*
 * Holds a copied list of MatchKeys together with a version and an enabled flag. Equality and
 * hashing use the items and the flag but not the version, so states that differ only in version
 * compare equal; matchesItems compares the items alone.
 */
package tariff.key;

import java.util.ArrayList;
import java.util.List;

final class KeyListState {
    private final List<MatchKey> items;
    private final int version;
    private final boolean enabled;

    KeyListState(List<MatchKey> items, int version, boolean enabled) {
        // The copy keeps later edits to the caller's list out of this state; a null list throws
        // here.
        this.items = new ArrayList<MatchKey>(items);
        this.version = version;
        this.enabled = enabled;
    }

    List<MatchKey> getItems() {
        return this.items;
    }

    int getVersion() {
        return this.version;
    }

    boolean matchesItems(List<MatchKey> items) {
        return this.items.equals(items);
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        if (!(obj instanceof KeyListState)) {
            return false;
        }
        KeyListState otherState = (KeyListState) obj;
        return this.items.equals(otherState.getItems()) && this.enabled == otherState.enabled;
    }

    @Override // java.lang.Object
    public int hashCode() {
        return this.items.hashCode() ^ Boolean.valueOf(this.enabled).hashCode();
    }

    @Override // java.lang.Object
    public String toString() {
        return "{ " + this.items + " }";
    }
}
