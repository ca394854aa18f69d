/*
 * Result passed to onSuccess; both printers here return null from getData.
 */
package printer;

public interface PrintResult
{
    byte[] getData();
}
