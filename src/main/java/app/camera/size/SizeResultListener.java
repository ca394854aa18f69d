package app.camera.size;

import app.camera.CaptureResult;

/**
 * Callback for size results; failures arrive separately through onError.
 */
public interface SizeResultListener {
    void onSizeReady(CaptureResult result);

    // Called whenever an error occurred.
    void onError(Exception exception);
}
