package square;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

import squaresdk.SquareTransaction;

/**
 * Stand-in for the point-of-sale SDK's client factory (the SDK's own build is not available). The
 * client speaks to the point-of-sale app through intents only: ACTION_CHARGE with the
 * transaction's extras out, and the app's result extras ("transaction_id", "error_code",
 * "error_description") back. Nothing here answers for the app, so without it no charge succeeds.
 */
public final class SquareClients {
    public static final String ACTION_CHARGE = "squaresdk.action.CHARGE";
    public static final String APP_PACKAGE = "squaresdk.pointofsale";

    private SquareClients() {
    }

    public static SquareClient create(Context context, String applicationId) {
        return new IntentClient(context.getApplicationContext() != null ? context.getApplicationContext() : context, applicationId);
    }

    static final class IntentClient implements SquareClient {
        private final Context context;
        private final String applicationId;

        IntentClient(Context context, String applicationId) {
            this.context = context;
            this.applicationId = applicationId;
        }

        @Override
        public Intent createIntent(SquareTransaction transaction) {
            Intent intent = new Intent(ACTION_CHARGE);
            intent.putExtra("application_id", applicationId);
            intent.putExtra("amount", transaction.amount);
            intent.putExtra("currency", transaction.currency.name());
            intent.putExtra("timeout_ms", transaction.timeoutMillis);
            if (transaction.metadata != null) {
                intent.putExtra("metadata", transaction.metadata);
            }
            if (!isAppInstalled()) {
                throw new ActivityNotFoundException("No point-of-sale app takes " + ACTION_CHARGE);
            }
            return intent;
        }

        @Override
        public SquareTransaction.SquareTransactionResult parseSuccess(Intent data) {
            return new SquareTransaction.SquareTransactionResult(data.getStringExtra("transaction_id"),
                    data.getStringExtra("metadata"));
        }

        @Override
        public SquareTransaction.SquareTransactionError parseError(Intent data) {
            SquareTransaction.SquareErrorCode code;
            try {
                code = SquareTransaction.SquareErrorCode.valueOf(String.valueOf(data.getStringExtra("error_code")));
            } catch (IllegalArgumentException e) {
                code = SquareTransaction.SquareErrorCode.UNEXPECTED;
            }
            String description = data.getStringExtra("error_description");
            return new SquareTransaction.SquareTransactionError(code, description != null ? description : "");
        }

        @Override
        public boolean isAppInstalled() {
            List<ResolveInfo> handlers = context.getPackageManager().queryIntentActivities(new Intent(ACTION_CHARGE), 0);
            return handlers != null && !handlers.isEmpty();
        }

        @Override
        public void openInstallPage() {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PACKAGE));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
            }
        }

        @Override
        public void openApp() {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(APP_PACKAGE);
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }
}
