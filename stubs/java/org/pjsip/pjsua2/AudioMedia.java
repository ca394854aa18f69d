package org.pjsip.pjsua2;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the class of this name in pjsua2, the Java binding of the native PJSIP library
 * (org.pjsip.pjsua2; the native library cannot be had here). Only the members the app calls.
 * A port of the conference bridge: startTransmit connects it to a sink, stopTransmit cuts it.
 */
public class AudioMedia {
    private final Set<AudioMedia> sinks = new HashSet<>();

    public void startTransmit(AudioMedia sink) {
        sinks.add(sink);
    }

    public void stopTransmit(AudioMedia sink) {
        sinks.remove(sink);
    }

    public boolean isTransmittingTo(AudioMedia sink) {
        return sinks.contains(sink);
    }
}
