/*
 * Declares resolve, which takes a SupplierResult callback and returns its type T.
 */
package app.lookup;

public interface Supplier {

    <T> T resolve(final SupplierResult<T> resultFunction);

    interface SupplierResult<T> {
        T get();
    }
}
