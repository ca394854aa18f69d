package standin.cardinhand;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import square.SquareClients;

/**
 * Stand-in for the point-of-sale app (an outside app that can't be had here), which takes
 * SquareClients.ACTION_CHARGE: it charges the amount and answers with a transaction id and the
 * metadata it was given, as stubs/java/square reads it.
 */
public class PointOfSaleAppStandIn extends Activity {
    public static final String ACTION = SquareClients.ACTION_CHARGE;
    private static int transactions = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent answer = new Intent();
        answer.putExtra("transaction_id", "pos-" + (++transactions));
        answer.putExtra("metadata", getIntent().getStringExtra("metadata"));
        setResult(RESULT_OK, answer);
        finish();
    }
}
