/*
 * Tracks DriverAppActivity instances: callers push and remove them, then look up the topmost one
 * or one found by name, and findActivity simply forwards to findByName.
 */
package app.activity;

import com.cyridor.driver.app.context.DriverAppActivity;

public interface ActivityTracker {
    public void remove(DriverAppActivity tda);
    public DriverAppActivity findByName(String name);

    default DriverAppActivity findActivity(String name) {
        return findByName(name);
    }

    public DriverAppActivity top();
    public void push(DriverAppActivity activity);

}
