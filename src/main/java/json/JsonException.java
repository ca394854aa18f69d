package json;

/**
 * Thrown by the JSON wrapper when text does not parse, or a value is missing or of the wrong type.
 * Unchecked, so readers of required fields need not declare it.
 */
public class JsonException extends RuntimeException {

    public JsonException(String message) {
        super(message);
    }

    public JsonException(String message, Throwable cause) {
        super(message, cause);
    }

    public JsonException(Throwable cause) {
        super(cause != null ? cause.getMessage() : null, cause);
    }
}
