package app.component;

import android.content.Context;

import u6.n_2;

public class LibraryComponents {

    public interface Formatter<T> {
        String format(T t);
    }

    /**
     * The name and version are fixed now and never change.
     */
    public static u6.d_2<?> createComponent(String name, String version) {
        return u6.d_2.g(Library.create(name, version), Library.class);
    }

    /**
     * The formatter receives the Context supplied by the container when the component is built.
     */
    public static u6.d_2<?> createContextComponent(String name, Formatter<Context> formatter) {
        return u6.d_2.h(Library.class).b(n_2.g(Context.class)).e(ParamComponentFactory.create(name, formatter)).c();
    }
}
