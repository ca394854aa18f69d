/*
 * Holds one card payment's values, set once in the constructor, and exposes them both as public
 * final fields and through the single-letter overrides of s_2. Each override returns one field, so
 * both views always agree.
 */
package app.cardpayment;

import com.torlatro.sdk.feature.cardreader.payment.TransactionReference;
import com.torlatro.sdk.feature.cardreader.payment.e_2;
import com.torlatro.sdk.feature.cardreader.payment.s_2;

import java.util.UUID;

public final class CardPayment extends s_2 {

    public final long timestamp;
    public final UUID transactionId;
    public final TransactionReference reference;
    public final e_2 cardInfo;

    public final boolean contactless;
    public final boolean signatureRequired;
    public final boolean pinRequired;
    public final AccessibilityMode options;

    /**
     * Argument order is sign then pin, matching the field order.
     */
    public CardPayment(UUID transactionId, long timestamp, TransactionReference ref, e_2 card,
            boolean contactless, boolean sign, boolean pin, AccessibilityMode options) {

        this.transactionId = transactionId;
        this.timestamp = timestamp;
        this.reference = ref;
        this.cardInfo = card;
        this.contactless = contactless;
        this.signatureRequired = sign;
        this.pinRequired = pin;
        this.options = options;
    }

    @Override
    public AccessibilityMode a() {
        return options;
    }

    @Override
    public long b() {
        return timestamp;
    }

    @Override
    public e_2 c() {
        return cardInfo;
    }

    @Override
    public UUID d() {
        return transactionId;
    }

    @Override
    public TransactionReference e() {
        return reference;
    }

    @Override
    public boolean f() {
        return contactless;
    }

    /**
     * g() reports pinRequired and h() reports signatureRequired, the reverse of the constructor's
     * sign-then-pin order, so callers must not map them by position.
     */
    @Override
    public boolean g() {
        return pinRequired;
    }

    @Override
    public boolean h() {
        return signatureRequired;
    }
}
