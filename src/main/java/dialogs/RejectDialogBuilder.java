package dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows a yes/no confirmation (reject or cancel a job) and hands the caller's payload, usually
 * the job id boxed as a Long, to the callback when the positive button is pressed. Only one
 * dialog is open at a time: show closes the previous one.
 */
public class RejectDialogBuilder {

    public interface Callback {
        void onConfirm(Object param);
    }

    /** Same contract as Callback; the dispatcher screens name it this way. */
    public interface ConfirmCallback extends Callback {
    }

    private final Context context;
    private AlertDialog dialog;

    public RejectDialogBuilder(Context context) {
        this.context = context;
    }

    public void show(int titleRes, int messageRes, int yesRes, int noRes, final Callback callback, final Object param) {
        dismiss();
        dialog = new AlertDialog.Builder(context)
                .setTitle(titleRes)
                .setMessage(messageRes)
                .setPositiveButton(yesRes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (callback != null) {
                            callback.onConfirm(param);
                        }
                    }
                })
                .setNegativeButton(noRes, null)
                .create();
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
