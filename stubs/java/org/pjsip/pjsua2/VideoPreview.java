package org.pjsip.pjsua2;

/**
 * Stand-in for the class of this name in pjsua2, the Java binding of the native PJSIP library
 * (org.pjsip.pjsua2; the native library cannot be had here). Only the members the app calls.
 * The stand-in has no camera: start only binds the window the preview would render into.
 */
public class VideoPreview {
    private final int deviceId;
    private VideoWindow window;

    public VideoPreview(int deviceId) {
        this.deviceId = deviceId;
    }

    public void start(VideoPreviewOpParam param) {
        window = new VideoWindow(param.getWindow());
    }

    public void stop() {
        window = null;
    }

    public VideoWindow getVideoWindow() {
        return window;
    }
}
