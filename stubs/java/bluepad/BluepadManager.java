package bluepad;

import android.content.Context;

/**
 * Stand-in for the pinpad library's manager (a vendor system library no registry serves). There is
 * no pinpad behind it: it keeps the touch configuration and visibility it is given, offers no
 * accessibility modes, speaks nothing and is never ready for a secure session.
 */
public final class BluepadManager {
    private static BluepadManager instance;

    private TouchConfiguration touchConfiguration;
    private boolean visible;
    private final BluepadAccessibility accessibility = new BluepadAccessibility() {
        @Override
        public int[] getAvailableModes() {
            return new int[0];
        }

        @Override
        public int[] getConfigurations(int mode) {
            return new int[0];
        }

        @Override
        public void setMode(int mode, int config) {
        }

        @Override
        public void speak(long id, String text) {
        }

        @Override
        public String numberToText(long number) {
            return Long.toString(number);
        }

        @Override
        public void setNightMode(int mode) {
        }

        @Override
        public void setTouchConfiguration(TouchConfiguration config) {
            BluepadManager.this.setTouchConfiguration(config);
        }

        @Override
        public void setVisible(boolean visible) {
            BluepadManager.this.setVisible(visible);
        }
    };

    private BluepadManager() {
    }

    public static synchronized BluepadManager getInstance(Context context) {
        if (instance == null) {
            instance = new BluepadManager();
        }
        return instance;
    }

    public BluepadAccessibility getAccessibility() {
        return accessibility;
    }

    public synchronized void setTouchConfiguration(TouchConfiguration config) {
        this.touchConfiguration = config;
    }

    public synchronized TouchConfiguration getTouchConfiguration() {
        return touchConfiguration;
    }

    public synchronized void setVisible(boolean visible) {
        this.visible = visible;
    }

    public synchronized boolean isVisible() {
        return visible;
    }

    /**
     * deadline is in elapsed-realtime milliseconds; with no pinpad this is always false.
     */
    public boolean waitUntilReady(long deadline) {
        return false;
    }
}
