package squaresdk;

import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the point-of-sale SDK's charge request and its answers (the SDK's own build is not
 * available). amount is in the currency's smallest unit.
 */
public final class SquareTransaction {
    public enum SquareErrorCode {
        CUSTOMER_MANAGEMENT_NOT_SUPPORTED,
        DISABLED,
        GET_LOCATION_DENIED,
        ILLEGAL_LOCATION_ID,
        INVALID_REQUEST,
        NO_EMPLOYEE_LOGGED_IN,
        NO_NETWORK,
        NOT_LOGGED_IN,
        TRANSACTION_ALREADY_IN_PROGRESS,
        TRANSACTION_CANCELED,
        UNAUTHORIZED_CLIENT_ID,
        UNEXPECTED,
        UNSUPPORTED_API_VERSION,
        USER_NOT_ACTIVATED
    }

    public static final class SquareTransactionResult {
        public final String transactionId;
        public final String metadata;

        public SquareTransactionResult(String transactionId, String metadata) {
            this.transactionId = transactionId;
            this.metadata = metadata;
        }
    }

    public static final class SquareTransactionError {
        public final SquareErrorCode code;
        public final String description;

        public SquareTransactionError(SquareErrorCode code, String description) {
            this.code = code;
            this.description = description;
        }
    }

    public static final class SquareTransactionBuilder {
        private final int amount;
        private final SquareCurrency currency;
        private long timeoutMillis = 0;
        private String metadata;

        public SquareTransactionBuilder(int amount, SquareCurrency currency) {
            this.amount = amount;
            this.currency = currency;
        }

        public SquareTransactionBuilder setTimeout(long timeout, TimeUnit unit) {
            this.timeoutMillis = unit.toMillis(timeout);
            return this;
        }

        public SquareTransactionBuilder setMetadata(String metadata) {
            this.metadata = metadata;
            return this;
        }

        public SquareTransaction build() {
            return new SquareTransaction(amount, currency, timeoutMillis, metadata);
        }
    }

    public final int amount;
    public final SquareCurrency currency;
    public final long timeoutMillis;
    public final String metadata;

    SquareTransaction(int amount, SquareCurrency currency, long timeoutMillis, String metadata) {
        this.amount = amount;
        this.currency = currency;
        this.timeoutMillis = timeoutMillis;
        this.metadata = metadata;
    }
}
