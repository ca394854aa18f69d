package stacktrace;

/**
 * Shortens a stack trace; returns the frames to keep, possibly the given array itself.
 */
public interface StackTraceFilter {
    StackTraceElement[] filter(StackTraceElement[] t);
}
