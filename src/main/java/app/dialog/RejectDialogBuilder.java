package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

/**
 * Yes/no confirmation before a job is rejected or cancelled. Only "yes" reaches the callback,
 * with the parameter given to show; "no" and cancelling just close the dialog.
 */
public class RejectDialogBuilder {

    public interface ConfirmCallback {
        void onConfirm(Object param);
    }

    private final Activity activity;
    private Dialog dialog;

    public RejectDialogBuilder(Activity activity) {
        this.activity = activity;
    }

    /**
     * A dialog still open from an earlier call is closed first, so one builder shows one dialog.
     */
    public void show(int titleId, int messageId, int yesId, int noId, final ConfirmCallback callback, final Object param) {
        dismiss();
        dialog = new AlertDialog.Builder(activity)
                .setTitle(titleId)
                .setMessage(messageId)
                .setPositiveButton(yesId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (callback != null) {
                            callback.onConfirm(param);
                        }
                    }
                })
                .setNegativeButton(noId, null)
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
