/*
 * Implements InfoSource by listing libraries as name/version pairs separated by spaces. The set
 * injected by the container is formatted once in the constructor. The registry's libraries are
 * read and formatted again on each describe call.
 */
package app.component;

import java.util.Iterator;
import java.util.Set;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

public class LibraryInfo implements InfoSource {
    private final String description;
    private final LibraryRegistry registry;

    LibraryInfo(Set<Library> libraries, LibraryRegistry registry) {
        this.description = formatLibraries(libraries);
        this.registry = registry;
    }

    /**
     * Declares the InfoSource component, which depends on the set of all Library components and is
     * built by InfoComponentFactory.
     */
    public static Component<InfoSource> createComponent() {
        return Component.builder(InfoSource.class)
                .add(Dependency.setOf(Library.class))
                .factory(InfoComponentFactory.getInstance())
                .build();
    }

    /**
     * Order follows the set's iterator, with no trailing space. For example, a 1.0 and b 2.0 give
     * "a/1.0 b/2.0", and an empty set gives an empty string.
     */
    private static String formatLibraries(Set<Library> libraries) {
        StringBuilder sb = new StringBuilder();
        Iterator<Library> iterator = libraries.iterator();
        while (iterator.hasNext()) {
            Library library = iterator.next();
            sb.append(library.getName());
            sb.append('/');
            sb.append(library.getVersion());
            if (iterator.hasNext()) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    /**
     * Returns the stored text alone when the registry is empty, so no stray separator is added;
     * otherwise it joins the two lists with one space.
     */
    @Override // app.component.InfoSource
    public String describe() {
        if (this.registry.getLibraries().isEmpty()) {
            return this.description;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(this.description);
        sb.append(" ");
        sb.append(formatLibraries(this.registry.getLibraries()));
        return sb.toString();
    }
}
