/*
 * Creates a Library whose name is fixed and whose version is computed from the container's Context
 * by a formatter.
 */
package app.component;

import android.content.Context;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

final class ParamComponentFactory implements ComponentFactory {
    private final String name;
    private final LibraryComponents.Formatter formatter;

    private ParamComponentFactory(String name, LibraryComponents.Formatter formatter) {
        this.name = name;
        this.formatter = formatter;
    }

    public static ComponentFactory create(String name, LibraryComponents.Formatter formatter) {
        return new ParamComponentFactory(name, formatter);
    }

    /**
     * Called by the container at creation time. The Context must be available, which
     * createContextComponent declares as a required dependency.
     */
    @Override
    public Object create(ComponentContainer container) {
        return Library.create(this.name, this.formatter.format(container.get(Context.class)));
    }
}
