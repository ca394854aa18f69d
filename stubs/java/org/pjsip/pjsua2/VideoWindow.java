package org.pjsip.pjsua2;

/**
 * Stand-in for the class of this name in pjsua2, the Java binding of the native PJSIP library
 * (org.pjsip.pjsua2; the native library cannot be had here). Only the members the app calls.
 */
public class VideoWindow {
    private VideoWindowHandle handle;

    public VideoWindow(VideoWindowHandle handle) {
        this.handle = handle;
    }

    public VideoWindowHandle getHandle() {
        return handle;
    }

    public void setWindow(VideoWindowHandle win) {
        handle = win;
    }
}
