/*
 * Handler a video view calls with its surface to start rendering and get back the video window.
 */
package com.pellano.ReactNativePjSip;

import android.view.SurfaceHolder;

import org.pjsip.pjsua2.VideoWindow;

public interface PjSipVideoWindowHandler {

    VideoWindow start(SurfaceHolder holder);

}
