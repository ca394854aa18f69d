package app.component;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Libraries known outside the component container; LibraryInfo appends them to its text.
 */
public final class LibraryRegistry {
    private static final LibraryRegistry DEFAULT = new LibraryRegistry();

    private final Set<Library> libraries = new HashSet<>();

    public static LibraryRegistry getDefault() {
        return DEFAULT;
    }

    /**
     * A copy, so later registrations do not change a set already handed out.
     */
    public Set<Library> getLibraries() {
        synchronized (libraries) {
            return Collections.unmodifiableSet(new HashSet<>(libraries));
        }
    }
}
