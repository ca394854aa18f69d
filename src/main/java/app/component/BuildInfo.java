package app.component;

import kotlin.KotlinVersion;

public final class BuildInfo {
    public static String getVersion() {
        // Returns null rather than failing when KotlinVersion cannot be loaded at runtime.
        try {
            return KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError e) {
            return null;
        }
    }
}
