package inject;

/**
 * Supplies an instance of T on each get(). The generated factories and members injectors take
 * and implement it; it is the javax.inject Provider, so the dependency-injection library's own
 * helpers accept it too.
 */
public interface InjectProvider<T> extends javax.inject.Provider<T> {
    @Override
    T get();
}
