package com.fenvevo.readerlib.Devices;

/**
 * A card reader device; its CardInfo is what the reader tells of the card presented.
 */
public abstract class CardReaderDevice {

    /** The card presented: its masked number as the reader gives it. */
    public static class CardInfo {
        private final String mCard;

        public CardInfo(String card) {
            mCard = card;
        }

        public String getCard() {
            return mCard;
        }
    }
}
