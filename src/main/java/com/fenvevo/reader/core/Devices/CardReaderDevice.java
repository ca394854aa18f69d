package com.fenvevo.reader.core.Devices;

/**
 * A card reader the SDK is connected to; each is known by its device id.
 */
public abstract class CardReaderDevice {

    /** Whether the reader dropped its link while still set up, and must be woken to be used. */
    public abstract boolean isSleeping();

    /** Which reader a device is: the identifier the reader is reached by. */
    public static final class DeviceId {
        private final String mValue;

        public DeviceId(String value) {
            mValue = value;
        }

        public String getValue() {
            return mValue;
        }

        @Override
        public String toString() {
            return mValue;
        }
    }
}
