package errors;

import app.location.CommandResponse;

/**
 * Loads the result codes meter commands answer with (CommandException carries one) at app start,
 * before the first command reply is handled off the main thread.
 */
public final class ErrorCodes {
    private static boolean initialized = false;

    private ErrorCodes() {
    }

    public static synchronized void init() {
        if (initialized) return;
        CommandResponse.ResultCode.values();
        initialized = true;
    }
}
