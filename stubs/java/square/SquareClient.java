package square;

import android.content.Intent;

import squaresdk.SquareTransaction;

/**
 * Stand-in for the point-of-sale SDK's client (the SDK's own build is not available): it turns a
 * transaction into an intent for the point-of-sale app and reads that app's answer.
 */
public interface SquareClient {
    /**
     * Throws android.content.ActivityNotFoundException when the point-of-sale app is not installed.
     */
    Intent createIntent(SquareTransaction transaction);

    SquareTransaction.SquareTransactionResult parseSuccess(Intent data);

    SquareTransaction.SquareTransactionError parseError(Intent data);

    boolean isAppInstalled();

    void openInstallPage();

    void openApp();
}
