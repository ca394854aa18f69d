/*
 * Shows the live preview of one capture device on a surface. Setting a device id creates a pjsua2
 * VideoPreview and installs a handler on the base view. When the view has a surface, the handler
 * binds a native window handle to that surface, starts the preview, and returns the preview's
 * video window.
 */
package com.pellano.ReactNativePjSip;

import android.content.Context;
import android.view.SurfaceHolder;

import org.pjsip.pjsua2.VideoPreview;
import org.pjsip.pjsua2.VideoPreviewOpParam;
import org.pjsip.pjsua2.VideoWindow;
import org.pjsip.pjsua2.VideoWindowHandle;

/**
 * Renders only the video preview of a capture device.
 */
public class PjSipPreviewVideo extends PjSipVideo {

    /**
     * Starts at -1, so the first setDeviceId call with any other id builds a preview; a first call
     * with -1 does nothing.
     */
    private int deviceId = -1;

    public PjSipPreviewVideo(Context context) {
        super(context);
    }

    public void setDeviceId(int deviceId) {
        // Setting the id that is already active returns early, so the preview and the handler are
        // not rebuilt.
        if (this.deviceId == deviceId) {
            return;
        }

        this.deviceId = deviceId;

        final VideoPreview windowPreview = new VideoPreview(deviceId);

        setCallback(new PjSipVideoWindowHandler() {
            @Override
            public VideoWindow start(SurfaceHolder holder) {
                // Prepare native window handle
                VideoWindowHandle windowHandle = new VideoWindowHandle();
                windowHandle.getHandle().setWindow(holder.getSurface());

                // Prepare preview param
                VideoPreviewOpParam prevOpParam = new VideoPreviewOpParam();
                prevOpParam.setWindow(windowHandle);

                // Begin preview
                windowPreview.start(prevOpParam);

                return windowPreview.getVideoWindow();
            }
        });
    }
}
