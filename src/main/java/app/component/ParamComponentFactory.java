package app.component;

import android.content.Context;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

final class ParamComponentFactory implements ComponentFactory {
    private final String name;
    private final LibraryComponents.Formatter formatter;

    private ParamComponentFactory(String name2, LibraryComponents.Formatter formatter2) {
        this.name = name2;
        this.formatter = formatter2;
    }

    public static ComponentFactory create(String name2, LibraryComponents.Formatter formatter2) {
        return new ParamComponentFactory(name2, formatter2);
    }

    @Override
    public Object create(ComponentContainer container) {
        // The name is fixed when the factory is created; the version is computed from the
        // container's Context each time the factory runs.
        return Library.create(this.name, this.formatter.format(container.get(Context.class)));
    }
}
