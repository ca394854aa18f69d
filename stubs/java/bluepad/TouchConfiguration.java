package bluepad;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the payment terminal's pinpad library (a vendor system library no registry
 * serves): which touch input the pinpad takes and the screen areas it covers.
 */
public final class TouchConfiguration {
    private final boolean secureInput;
    private final boolean keypadEnabled;
    private final boolean overlayEnabled;
    private final List<Rect> areas;

    private TouchConfiguration(Builder b) {
        this.secureInput = b.secureInput;
        this.keypadEnabled = b.keypadEnabled;
        this.overlayEnabled = b.overlayEnabled;
        this.areas = Collections.unmodifiableList(new ArrayList<>(b.areas));
    }

    public boolean isSecureInput() {
        return secureInput;
    }

    public boolean isKeypadEnabled() {
        return keypadEnabled;
    }

    public boolean isOverlayEnabled() {
        return overlayEnabled;
    }

    public List<Rect> getAreas() {
        return areas;
    }

    public static final class Builder {
        private boolean secureInput;
        private boolean keypadEnabled;
        private boolean overlayEnabled;
        private final List<Rect> areas = new ArrayList<>();

        public Builder setSecureInput(boolean on) {
            this.secureInput = on;
            return this;
        }

        public Builder setKeypadEnabled(boolean on) {
            this.keypadEnabled = on;
            return this;
        }

        public Builder setOverlayEnabled(boolean on) {
            this.overlayEnabled = on;
            return this;
        }

        public Builder addArea(int left, int top, int right, int bottom) {
            areas.add(new Rect(left, top, right, bottom));
            return this;
        }

        public TouchConfiguration build() {
            return new TouchConfiguration(this);
        }
    }
}
