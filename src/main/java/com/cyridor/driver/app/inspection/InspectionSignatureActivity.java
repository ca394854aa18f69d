/*
 * Captures a handwritten signature and returns it to the calling activity as PNG bytes. The caller
 * starts it through newIntent with a label shown above the pad, and reads EXTRA_SIGNATURE_PNG from
 * the RESULT_OK result. The back button finishes without setting a result. The pad listener keeps
 * Clear visible and Done enabled only while something is drawn, and onResume resyncs both from the
 * pad's current content.
 */
package com.cyridor.driver.app.inspection;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.cyridor.dispatch.R;
import com.cyridor.driver.app.context.DriverAppActivity;

import java.io.ByteArrayOutputStream;

public class InspectionSignatureActivity extends DriverAppActivity {

    /**
     * Extra keys shared with callers: the label sent in and the byte array sent back.
     */
    public static final String EXTRA_LABEL = "EXTRA_LABEL";
    public static final String EXTRA_SIGNATURE_PNG = "EXTRA_SIGNATURE_PNG";

    private SignaturePad signaturePad;
    private Button backButton;
    private Button clearButton;
    private Button doneButton;
    private TextView labelText;

    public static Intent newIntent(Context context, String label) {
        Intent i = new Intent(context, InspectionSignatureActivity.class);
        i.putExtra(EXTRA_LABEL, label);
        return i;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspection_signature);

        String label = getIntent().getStringExtra(EXTRA_LABEL);

        signaturePad = findViewById(R.id.signaturePad);
        backButton   = findViewById(R.id.backButton);
        clearButton  = findViewById(R.id.clearButton);
        doneButton   = findViewById(R.id.doneButton);
        labelText    = findViewById(R.id.labelText);

        // Without a label, the layout's own text stays.
        if (label != null) {
            labelText.setText(label);
        }

        signaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {
                refreshButtons();
            }

            @Override
            public void onSigned() {
                refreshButtons();
            }

            @Override
            public void onClear() {
                // On clear the pad is known to be empty, so both buttons are set directly without
                // asking the pad.
                clearButton.setVisibility(View.INVISIBLE);
                doneButton.setEnabled(false);
            }
        });

        backButton.setOnClickListener(v -> finish());

        clearButton.setOnClickListener(v -> signaturePad.clear());

        doneButton.setOnClickListener(v -> submitSignature());
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshButtons();
    }

    private void refreshButtons() {
        // Skips updates once the activity is finishing, for example after Done or Back.
        if (isFinishing()) return;
        boolean empty = signaturePad.isEmpty();
        clearButton.setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
        doneButton.setEnabled(!empty);
    }

    // Scales the signature to 400x200 and returns it as PNG bytes to the caller
    private void submitSignature() {
        Bitmap bmp = signaturePad.getSignatureBitmap();
        // Scaling ignores the drawn aspect ratio, and with filtering off, pixels are sampled
        // without smoothing.
        Bitmap scaled = Bitmap.createScaledBitmap(bmp, 400, 200, false);
        // createScaledBitmap can return the source itself when the sizes already match; recycling
        // it then would destroy the bitmap about to be compressed.
        if (scaled != bmp) {
            bmp.recycle();
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value has no effect on the output.
        scaled.compress(Bitmap.CompressFormat.PNG, 100, baos);
        scaled.recycle();
        byte[] bytes = baos.toByteArray();

        Intent result = new Intent();
        result.putExtra(EXTRA_SIGNATURE_PNG, bytes);
        setResult(RESULT_OK, result);
        finish();
    }
}
