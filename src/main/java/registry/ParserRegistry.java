package registry;

import actions.ActionParser;
import api.ApiRoute;

/**
 * Loads the parsers looked up by name (server actions and API routes) at app start, so their
 * name tables are filled before the first message is parsed.
 */
public final class ParserRegistry {
    private static boolean initialized = false;

    private ParserRegistry() {
    }

    public static synchronized void init() {
        if (initialized) return;
        ActionParser.values();
        ApiRoute.values();
        initialized = true;
    }
}
