/*
 * Declares the events a reader can emit as nested interfaces of ReaderEvent, so a listener can
 * branch on the subtype with is checks or when.
 */
package cardreader

import reader.ReaderInfo

/**
 * Marker interfaces for reader events. Subtypes differ only in which of info, stats and
 * configuration they expose.
 */
interface ReaderEvent {
    /**
     * Settings, status and presence events share this same info-plus-stats shape.
     */
    interface ReaderInfoSettingsEvent : ReaderEvent {
        val info: CardReaderInfo
        val stats: CardStatus
    }

    interface ReaderInfoUpdateEvent : ReaderEvent {
        val info: CardReaderInfo
    }

    /**
     * Events with no members carry only their type, so a handler learns nothing beyond which event
     * fired.
     */
    interface BatteryLowEvent : ReaderEvent
    interface ReaderDisconnectedEvent : ReaderEvent
    interface ReaderConnectedEvent : ReaderEvent
    interface ReaderErrorEvent : ReaderEvent

    /**
     * Session and state events add configuration, which is a reader.ReaderInfo and distinct from
     * the CardReaderInfo held in info.
     */
    interface ReaderSessionEvent : ReaderEvent {
        val info: CardReaderInfo
        val stats: CardStatus
        val configuration: ReaderInfo
    }

    interface CardInsertedEvent : ReaderEvent
    interface IdleEvent : ReaderEvent

    interface ReaderInfoEvent : ReaderEvent {
        val info: CardReaderInfo
    }

    interface ReaderStatusEvent : ReaderEvent {
        val info: CardReaderInfo
        val stats: CardStatus
    }

    interface PaymentStartedEvent : ReaderEvent
    interface FirmwareUpdateEvent : ReaderEvent

    interface ReaderStateEvent : ReaderEvent {
        val info: CardReaderInfo
        val stats: CardStatus
        val configuration: ReaderInfo
    }

    interface ReaderPresenceEvent : ReaderEvent {
        val info: CardReaderInfo
        val stats: CardStatus
    }

    interface PaymentEndedEvent : ReaderEvent
}
