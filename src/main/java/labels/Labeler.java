/*
 * Turns a value of type T into a display string.
 */
package labels;

public interface Labeler< T > {
    public String label(T pData);
}
