/*
 * Builds Library set contributions for a component container, each with either a fixed version or
 * one derived from the app Context.
 */
package app.component;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

public class LibraryComponents {

    public interface Formatter<T> {
        String format(T t);
    }

    public static Component<?> createComponent(String name, String version) {
        return Component.intoSet(Library.create(name, version), Library.class);
    }

    /**
     * The Context is resolved when the component is created, and the formatter's result becomes
     * the version.
     */
    public static Component<?> createContextComponent(String name, Formatter<Context> formatter) {
        return Component.intoSetBuilder(Library.class).add(Dependency.required(Context.class)).factory(ParamComponentFactory.create(name, formatter)).build();
    }
}
