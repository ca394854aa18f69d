/*
 * Error holder, not a Throwable, that joins a prefix, an underlying exception and a detail text
 * into one readable string for ErrorListener.
 */
package app.device.protocol;

public class ProtocolException
{

    private Exception cause;
    private String detail;
    private String prefix;

    public ProtocolException(Exception cause, String detail)
    {
        prefix = "";
        this.cause = cause;
        this.detail = detail;
    }

    /**
     * Builds "prefix: " then "cause message - " then the detail, dropping each part that is empty
     * or null; with cause message "timeout" and detail "read" the result is "timeout - read".
     */
    @Override
    public String toString()
    {
        StringBuilder text = new StringBuilder();
        String s;
        if (prefix == "")
        {
            s = "";
        } else
        {
            s = (new StringBuilder()).append(prefix).append(": ").toString();
        }
        text = text.append(s);
        if (cause == null)
        {
            s = "";
        } else
        {
            s = (new StringBuilder()).append(cause.getMessage()).append(" - ").toString();
        }
        text = text.append(s);
        if (detail != null)
        {
            s = detail;
        } else
        {
            s = "";
        }
        return text.append(s).toString();
    }
}
