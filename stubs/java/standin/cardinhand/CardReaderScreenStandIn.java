package standin.cardinhand;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenvevo.merchant.reader.api.SumUpAPI;

/**
 * Stand-in for the card-reader SDK's login and checkout screens (the SDK's own screens can't be
 * had here), which take the intents of stubs/java/com/fenvevo/merchant/reader/api/SumUpAPI. Login
 * answers result code 1 (logged in); checkout charges the total and answers "smp-result-code" 1
 * with a transaction code.
 */
public class CardReaderScreenStandIn extends Activity {
    private static int transactions = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SumUpAPI.ACTION_LOGIN.equals(getIntent().getAction())) {
            setResult(1);
        } else if (SumUpAPI.ACTION_CHECKOUT.equals(getIntent().getAction())) {
            Intent answer = new Intent();
            answer.putExtra("smp-result-code", 1);
            answer.putExtra("smp-message", "Transaction successful");
            answer.putExtra("smp-tx-code", "TX" + (++transactions));
            setResult(RESULT_OK, answer);
        }
        finish();
    }
}
