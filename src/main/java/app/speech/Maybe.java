/*
 * Minimal optional value: of treats null as absent, empty shares one instance, and get throws when
 * absent.
 */
package app.speech;

public final class Maybe<T> {
    private static final Maybe<?> EMPTY = new Maybe<>(null, false);

    private T value;
    private boolean present;

    private Maybe(T value, boolean present) {
        this.value = value;
        this.present = present;
    }

    public static <T> Maybe<T> empty() {
        // Unchecked cast is harmless because EMPTY holds no value of any type.
        return (Maybe<T>) EMPTY;
    }

    public static <T> Maybe<T> of(T value) {
        return new Maybe<>(value, value != null);
    }

    public T get() {
        if (!isPresent()) {
            throw new IllegalStateException("Optional has no value");
        }

        return value;
    }

    public boolean isPresent() {
        return present;
    }
}
