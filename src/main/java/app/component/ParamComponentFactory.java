package app.component;

import android.content.Context;

final class ParamComponentFactory implements u6.g_2 {
    private final String name;
    private final LibraryComponents.Formatter formatter;

    private ParamComponentFactory(String name2, LibraryComponents.Formatter formatter2) {
        this.name = name2;
        this.formatter = formatter2;
    }

    public static u6.g_2 create(String name2, LibraryComponents.Formatter formatter2) {
        return new ParamComponentFactory(name2, formatter2);
    }

    @Override // u6.g_2
    public Object a(u6.e_2 container) {
        // The name is fixed when the factory is created; the version is computed from the
        // container's Context each time the factory runs.
        return Library.create(this.name, this.formatter.format((Context) container.get(Context.class)));
    }
}
