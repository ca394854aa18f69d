package standin.cardinhand;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the GoSwiff mPOS app (an outside app that can't be had here), which takes the
 * "com.goswiff.mpos.MAKE_PAYMENT" intent: it charges the amount it is given and answers as that
 * app does, "transaction_response_code" "0" and the amount charged, or a non-zero code when
 * declining is set.
 */
public class GoSwiffAppStandIn extends Activity {
    public static final String ACTION = "com.goswiff.mpos.MAKE_PAYMENT";
    public static volatile boolean decline = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent answer = new Intent();
        answer.putExtra("transaction_response_code", decline ? "51" : "0");
        answer.putExtra("amount", getIntent().getStringExtra("amount"));
        setResult(RESULT_OK, answer);
        finish();
    }
}
