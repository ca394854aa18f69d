package tax.forms;

/**
 * A record the registry can route: it knows which of the registry's listener lists takes it.
 * Record families name the pair either notifyListeners/hasListeners or bind/accepts; the
 * registry calls the first pair, which falls back to the second, so either family is routed.
 */
public interface BindingListener {

    /** Hands this record to the registry's listeners of its type. */
    default void notifyListeners(TaxTypeRegistry registry) {
        bind(registry);
    }

    /** Whether the registry has any listener for this record's type. */
    default boolean hasListeners(TaxTypeRegistry registry) {
        return accepts(registry);
    }

    default void bind(TaxTypeRegistry registry) {
    }

    default boolean accepts(TaxTypeRegistry registry) {
        return false;
    }
}
