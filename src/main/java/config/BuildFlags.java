package config;

/**
 * Flags fixed when the app is built. extendedRoles makes the company login ask for the extended
 * roles (9) instead of the driver role alone (1).
 */
public final class BuildFlags {
    public static final boolean extendedRoles = false;

    private BuildFlags() {
    }
}
