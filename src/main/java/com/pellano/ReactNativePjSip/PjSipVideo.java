/*
 * Hosts a SurfaceView and passes its holder to a PjSipVideoWindowHandler, keeping the VideoWindow
 * the handler returns. setCallback and surfaceCreated both call startWindow, which waits until
 * both the handler and the holder are set. On surfaceDestroyed the window is detached and
 * forgotten, and the next surface starts it again.
 */
package com.pellano.ReactNativePjSip;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import org.pjsip.pjsua2.VideoWindow;
import org.pjsip.pjsua2.VideoWindowHandle;

/**
 * A surface that pjsua2 renders video into. The handler starts rendering as soon as both the
 * handler and the surface are there, whichever comes last.
 */
public abstract class PjSipVideo extends FrameLayout implements SurfaceHolder.Callback {
    private final SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private PjSipVideoWindowHandler handler;
    private VideoWindow videoWindow;

    public PjSipVideo(Context context) {
        super(context);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView);
    }

    protected void setCallback(PjSipVideoWindowHandler handler) {
        this.handler = handler;
        startWindow();
    }

    public VideoWindow getVideoWindow() {
        return videoWindow;
    }

    private void startWindow() {
        // Example: if setCallback runs before the surface exists, this returns, and surfaceCreated
        // starts the window later.
        if (handler == null || surfaceHolder == null) {
            return;
        }
        try {
            videoWindow = handler.start(surfaceHolder);
        } catch (Exception e) {
            Log.e("PjSipVideo", "Cannot start the video window", e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        startWindow();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        if (videoWindow != null) {
            try {
                VideoWindowHandle handle = new VideoWindowHandle();
                // An empty native window tells pjsua2 to stop drawing on the surface that is going
                // away.
                handle.getHandle().setWindow(null);
                videoWindow.setWindow(handle);
            } catch (Exception e) {
                Log.e("PjSipVideo", "Cannot detach the video window", e);
            }
        }
        // Cleared even when detaching failed, so getVideoWindow returns null until a new surface
        // starts a window.
        videoWindow = null;
    }
}
