package stacktrace;

/**
 * Сборная солянка из фильтров стека.
 * Пробегает по разным фильтрам и если чё не умещается, то потом обрезает оставляя фиксированное макс. кол-во
 */
public class ChainedStackTraceFilter implements StackTraceFilter {

    private final int maxDepth;
    private final StackTraceFilter[] filters;
    private final DepthLimitFilter limiter;

    public ChainedStackTraceFilter(int maxDepth, StackTraceFilter... filters) {
        this.maxDepth = maxDepth;
        this.filters = filters;
        this.limiter = new DepthLimitFilter(maxDepth);
    }

    @Override
    public StackTraceElement[] filter(StackTraceElement[] t) {
        // Traces already within maxDepth come back unchanged, and no filter runs.
        if (t.length <= maxDepth) {
            return t;
        }
        StackTraceElement[] ret = t;
        for (StackTraceFilter f : this.filters) {
            if (ret.length <= maxDepth) {
                break;
            }
            // Filters are tried in order, each on the original trace, until one result fits within
            // maxDepth.
            ret = f.filter(t);
        }
        // If no filter brought the trace within the limit, the depth limiter truncates it to
        // maxDepth.
        if (ret.length > maxDepth) {
            ret = limiter.filter(ret);
        }
        return ret;
    }
}
