/*
 * Result record with public fields, stamped with the current time in epoch milliseconds at
 * construction; the short constructor leaves payload and error null.
 */
package app.device.protocol;

import java.util.Calendar;

public class Response
{

    public Exception error;
    public String message;
    public Object payload;
    public String source;
    public int status;
    public long timestamp;

    public Response(int status, String source, String message)
    {
        // Yields the current time in milliseconds since the epoch, the same value
        // System.currentTimeMillis() gives.
        timestamp = Calendar.getInstance().getTime().getTime();
        this.status = status;
        this.message = message;
        this.source = source;
    }

    public Response(int status, String source, String message, Object payload, Exception error)
    {
        timestamp = Calendar.getInstance().getTime().getTime();
        this.status = status;
        this.message = message;
        this.source = source;
        this.payload = payload;
        this.error = error;
    }
}
