/*
 * An ERROR message carrying a Marker with the error's label and time.
 */
package app.location;

public class ErrorMessage extends Message2 {
    private Marker error;

    public ErrorMessage(Marker error) {
        super(MessageType.ERROR);
        this.error = error;
    }
}
