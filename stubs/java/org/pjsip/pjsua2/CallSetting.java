package org.pjsip.pjsua2;

/**
 * Stand-in for the class of this name in pjsua2, the Java binding of the native PJSIP library
 * (org.pjsip.pjsua2; the native library cannot be had here). Only the members the app calls.
 */
public class CallSetting {
    private long flag;
    private long reqKeyframeMethod;
    private long audioCount = 1;
    private long videoCount;

    public void setFlag(long flag) {
        this.flag = flag;
    }

    public void setReqKeyframeMethod(long reqKeyframeMethod) {
        this.reqKeyframeMethod = reqKeyframeMethod;
    }

    public void setAudioCount(long audioCount) {
        this.audioCount = audioCount;
    }

    public long getAudioCount() {
        return audioCount;
    }

    public void setVideoCount(long videoCount) {
        this.videoCount = videoCount;
    }

    public long getVideoCount() {
        return videoCount;
    }
}
