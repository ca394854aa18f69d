package format;

import com.torlatro.sdk.feature.cardreader.ui.util.CardTypeIconKt;

/**
 * The drawable of a card scheme, by the card type the backend names it with.
 */
public final class CardIcons {
    private CardIcons() {
    }

    public static int forCardType(String cardType) {
        return CardTypeIconKt.cardTypeIcon(cardType);
    }
}
