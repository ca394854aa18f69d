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

    /**
     * This constructor leaves payload and error null.
     */
    public Response(int i, String s, String message)
    {
        // Wall-clock epoch milliseconds taken at construction.
        timestamp = Calendar.getInstance().getTime().getTime();
        status = i;
        this.message = message;
        source = s;
    }

    public Response(int i, String s, String message, Object obj, Exception exception)
    {
        timestamp = Calendar.getInstance().getTime().getTime();
        status = i;
        this.message = message;
        source = s;
        payload = obj;
        error = exception;
    }
}
