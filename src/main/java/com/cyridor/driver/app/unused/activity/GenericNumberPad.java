/*
 * Shows a number pad whose OK button returns the entered number as a double extra "result" with
 * RESULT_OK, while cancel returns RESULT_CANCELED with no data. The optional "title", "use_dots"
 * and "default" extras shape the screen. A text watcher on the pad and onResume both pass the
 * current text to updateOkButtonState, which enables OK only for a number above zero. The typed
 * text is saved under "numbertext" and put back when the activity is re-created.
 */
package com.cyridor.driver.app.unused.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyridor.dispatch.R;
import com.cyridor.driver.app.context.DriverAppActivity;

import app.dispatch.ui.NumberPad;

public class GenericNumberPad extends DriverAppActivity {
    NumberPad numberInput = new NumberPad();
    Button okButton;
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateOkButtonState(s.toString());
        }

        @Override public void beforeTextChanged(CharSequence sequence, int start, int count, int after) { }
        @Override public void afterTextChanged(Editable s) { }
    };

    /**
     * Empty or unparsable text counts as 0, so OK stays disabled; for example "0.5" enables it,
     * while "", "abc", "0" and "-3" do not.
     */
    private void updateOkButtonState(String numberAsString) {
        double number = 0;
        try {
            if (numberAsString.length() > 0) {
                number = Double.parseDouble(numberAsString);
            }
        } catch (Exception e) {
            number = 0.0;
        }

        okButton.setEnabled(number > 0.0);
    }
    
    
    @Override
	public void onCreate(Bundle inState) {

		super.onCreate(inState);
		this.setContentView(R.layout.__unused_activity_generic_number_pad);

		String title = this.getIntent().getStringExtra("title");
        TextView titleView = this.findViewById(R.id.act_genericnumberpad_title_text);
        if (titleView != null) {
            if (title != null)
                titleView.setText(title.toUpperCase());
            // A missing title hides the view entirely instead of showing an empty heading.
            titleView.setVisibility((title != null) ? View.VISIBLE: View.GONE);
        }

        boolean useDots = this.getIntent().getBooleanExtra("use_dots", true);
        numberInput.bind(this.findViewById(android.R.id.content), useDots);

		okButton = (Button)this.findViewById(R.id.act_genericnumberpad_ok_btn);

		okButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("result",Double.parseDouble(numberInput.getValue()));
				GenericNumberPad.this.setResult(RESULT_OK,intent);
				GenericNumberPad.this.finish();
			}
		});
        okButton.setText(getResources().getString(R.string.OK).toUpperCase());

		findViewById(R.id.act_genericnumberpad_cancel_btn).setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				GenericNumberPad.this.setResult(RESULT_CANCELED,intent);
				GenericNumberPad.this.finish();
			}
		});

        float defaultValue = this.getIntent().getFloatExtra("default", 0.0f);

        // Restored text takes priority over the "default" extra; a default of 0 is treated as no
        // default, and a default of 2.5f is written to the pad as "2.5".
        if (inState != null) {
            numberInput.setValue(inState.getCharSequence("numbertext").toString());
        } else if (defaultValue != 0) {
            numberInput.setValue(Float.toString(defaultValue));
        }

        // The watcher is attached only after the initial value is set, so the button state for
        // that value comes from onResume.
        numberInput.addWatcher(textWatcher);
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        numberInput.removeWatcher(textWatcher);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateOkButtonState(numberInput.getValue());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putCharSequence("numbertext", numberInput.getValue());
    }

}
