package app.component;

import zn.k_2;

public final class BuildInfo {
    public static String getVersion() {
        // Returns null rather than failing when k_2 cannot be loaded at runtime.
        try {
            return k_2.f.toString();
        } catch (NoClassDefFoundError e) {
            return null;
        }
    }
}
