/*
 * Serializable carrier of the four call options that PjSipService.makeCall copies into the
 * CallOpParam options; only getters and setters.
 */
package com.pellano.ReactNativePjSip.dto;

import java.io.Serializable;

/**
 * Media settings of a new call (pjsua2 CallSetting).
 */
public class CallSettingsDTO implements Serializable {
    private int flag;
    private int requestKeyframeMethod;
    /**
     * One audio stream unless set otherwise; video defaults to 0, so a call is audio-only unless
     * videoCount is raised.
     */
    private int audioCount = 1;
    private int videoCount;

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getRequestKeyframeMethod() {
        return requestKeyframeMethod;
    }

    public void setRequestKeyframeMethod(int requestKeyframeMethod) {
        this.requestKeyframeMethod = requestKeyframeMethod;
    }

    public int getAudioCount() {
        return audioCount;
    }

    public void setAudioCount(int audioCount) {
        this.audioCount = audioCount;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }
}
