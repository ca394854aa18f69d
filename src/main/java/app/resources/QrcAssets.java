package app.resources;

import com.cyridor.dispatch.R;

/**
 * Drawables of the QR-code payment screens: the logo drawn in the middle of the code.
 */
public final class QrcAssets {
    public static final int LOGO = R.drawable.qrc_logo;

    private QrcAssets() {
    }
}
