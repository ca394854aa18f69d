/*
 * Title-less dialog that asks for the SIP password and saves it to the default shared preferences,
 * under the key from pref_main_key_sip_password. OK stores the text exactly as typed, with no
 * trimming or empty check, then notifies the optional listener and closes. Cancel closes without
 * saving or notifying.
 */
package app.sip;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDialog;

import com.cyridor.dispatch.R;

public class SipPasswordDialog extends AppCompatDialog {
    private Context context;
    private SipPasswordDialog.SipPasswordListener listener;

    public interface SipPasswordListener {
        void onPasswordStored();
    }

    public void setListener(SipPasswordDialog.SipPasswordListener listener) {
        this.listener = listener;
    }

    /**
     * The listener is optional, and saving works the same without one.
     */
    private void notifyListener() {
        if (listener != null) listener.onPasswordStored();
    }

    public SipPasswordDialog(Context context) {
        super(context);
        this.context = context;
        setTitle(null);
        // requestFeature must run before any content is set. Content is set later in onCreate, so
        // the title bar is removed here in the constructor.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_sip_password);
        findViewById(R.id.dialog_prompt_sip_password_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final EditText editTextPassword = (EditText) findViewById(R.id.dialog_prompt_sip_password_edit_text_password);
                String password = editTextPassword.getText().toString();
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                // apply writes to disk asynchronously, but readers of the same preferences see the
                // new value at once. The listener can therefore be called right after this line.
                preferences.edit().putString(context.getResources().getString(R.string.pref_main_key_sip_password), password).apply();
                notifyListener();
                dismiss();
            }
        });
        findViewById(R.id.dialog_prompt_sip_password_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
