package navigation;

import com.cyridor.driver.app.DriverApp;

/**
 * The navigation apps the driver can pick, by the URI scheme each one answers
 * (DriverApp.isPackageInstalled checks them): Google navigation, Waze and Sygic.
 */
public final class NavigationApps {
    public static final String GOOGLE = "google.navigation";
    public static final String WAZE = "waze";
    public static final String SYGIC = "com.sygic.aura";

    private NavigationApps() {
    }

    public static void init() {
        DriverApp.navigationPackages = new String[]{GOOGLE, WAZE, SYGIC};
    }
}
