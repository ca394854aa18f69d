/*
 * Shows a two-step receipt prompt: a list dialog picks paper or email, and choosing email opens a
 * second dialog for the address. The listener hears onMethodSelected first, then onEmailEntered
 * for email, then onDone. Cancelling the email dialog calls neither onEmailEntered nor onDone.
 * Closing the list dialog without a choice triggers no callback.
 */
package app.receipt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import com.cyridor.dispatch.R;

public class ReceiptDialogs {
    public interface ReceiptDialogListener {
        void onMethodSelected(ReceiptMethod mode);

        void onEmailEntered(String email);

        /**
         * notifies the receiver that the operation has finished
         */
        void onDone();
    }

    public static void showPrintDialog(final Activity activity, final ReceiptDialogListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.Print_format));

        // methods and labels are parallel arrays, and the clicked index which reads
        // methods[which], so PAPER is 0 and EMAIL is 1. The two arrays must stay in the same
        // order.
        final ReceiptMethod[] methods = new ReceiptMethod[]{
                ReceiptMethod.PAPER,
                ReceiptMethod.EMAIL
        };

        String[] labels = new String[]{
                activity.getString(R.string.Paper),
                activity.getString(R.string.Email)
        };

        builder.setItems(labels, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ReceiptMethod m = methods[which];
                listener.onMethodSelected(m);
                // Any method other than EMAIL ends the flow at once with onDone. For EMAIL, onDone
                // waits for the OK button of the email dialog.
                switch (m) {
                    case EMAIL:
                        showEmailDialog(activity, listener);
                        break;
                    default:
                        listener.onDone();
                }
            }
        });

        builder.show();
    }

    public static void showEmailDialog(final Activity activity,
                                       final ReceiptDialogListener listener) {
        Context r = activity.getBaseContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(r.getString(R.string.email));

        final EditText emailField = new EditText(activity);
        emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        builder.setView(emailField);

        builder.setPositiveButton(r.getString(R.string.OK), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // The address is trimmed before it is passed on, matching the trimmed text that
                // the validity check tested.
                listener.onEmailEntered(emailField.getText().toString().trim());
                listener.onDone();
            }
        });

        builder.setNegativeButton(r.getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.show();


        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

        emailField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String t = s.toString().trim();

                boolean valid = t.contains("@") && (t.length() > 5);

                final Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                okButton.setEnabled(valid);
            }
        });
    }
}
