package app.component;

/**
 * Stateless factory, so one shared instance serves every component built from it.
 */
final class InfoComponentFactory implements u6.g_2 {
    private static final InfoComponentFactory instance = new InfoComponentFactory();

    private InfoComponentFactory() {
    }

    public static u6.g_2 getInstance() {
        return instance;
    }

    @Override
    public Object a(u6.e_2 container) {
        // The registry is read on each describe() call, so libraries registered later still
        // appear.
        return new LibraryInfo(container.b(Library.class), LibraryRegistry.getDefault());
    }
}
