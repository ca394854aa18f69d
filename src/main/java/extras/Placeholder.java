package extras;

/**
 * What DriverApp.getPlaceholder hands out; the app has none, so callers get null.
 */
public class Placeholder {
}
