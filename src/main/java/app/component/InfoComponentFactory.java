/*
 * A shared, stateless factory that builds the LibraryInfo behind the InfoSource component.
 */
package app.component;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

final class InfoComponentFactory implements ComponentFactory {
    private static final InfoComponentFactory instance = new InfoComponentFactory();

    private InfoComponentFactory() {
    }

    public static ComponentFactory getInstance() {
        return instance;
    }

    /**
     * Combines every Library in the container's set with the default registry; the container must
     * supply the Library set that LibraryInfo.createComponent declares.
     */
    @Override
    public Object create(ComponentContainer container) {
        return new LibraryInfo(container.setOf(Library.class), LibraryRegistry.getDefault());
    }
}
