/*
 * Loading forces Auth2 to initialize first; resolve passes config to Auth2.HOLDER.initialize.
 */
package analytics;

public final class ResourceAccess {

    static {
        Auth2.Holder holder = Auth2.HOLDER;
    }

    public static final Auth2 resolve(SdkConfig config) {
        return Auth2.HOLDER.initialize(config);
    }
}
