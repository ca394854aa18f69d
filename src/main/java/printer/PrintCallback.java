/*
 * Receives a print outcome: a result on success, the exception on failure.
 */
package printer;

public interface PrintCallback
{
    void onSuccess(PrintResult result);

    void onFailure(Exception exception);
}
