package stacktrace;

import java.util.Arrays;

/**
 * Keeps the top maxDepth frames of a trace and drops the rest.
 */
public class DepthLimitFilter implements StackTraceFilter {

    private final int maxDepth;

    public DepthLimitFilter(int maxDepth) {
        this.maxDepth = maxDepth;
    }

    @Override
    public StackTraceElement[] filter(StackTraceElement[] t) {
        if (t.length <= maxDepth) {
            return t;
        }
        return Arrays.copyOf(t, maxDepth);
    }
}
