/*
 * Shows a dialog of the actions the ActionRegistry allows for a receipt row and runs the matching
 * handler when one is picked. Viewing opens a TransactionFragment through the hosting activity,
 * which must implement FragmentReplacer. Printing a duplicate opens a print dialog whose listener
 * collects the chosen method and email address. When the dialog is done, the listener either
 * prints the row's rendered summary on paper or emails the row.
 */
package app.receipts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.app.FragmentReplacer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.receipt.ReceiptDialogs;
import app.receipt.ReceiptMethod;
import app.receipt.ReceiptPrinter;

public class ReceiptActionMenu {
    public interface ActionHandler {
        void handle(ReceiptRow row);
    }

    ActionRegistry actionRegistry = new ActionRegistry();
    HashMap<ActionRegistry.Action2, ActionHandler> handlers = new HashMap<>();
    final DriverApp app;
    final Activity activity;

    Activity getActivity() {
        return this.activity;
    }

    FragmentReplacer host;

    public ReceiptActionMenu(DriverApp app, Activity activity) {
        // The handlers read app, activity and host only when they run, so registering them before
        // those fields are assigned below works.
        this.handlers.put(ActionRegistry.Action2.VIEW, new ActionHandler() {
            @Override
            public void handle(ReceiptRow row) {
                Fragment fragment = TransactionFragment.newInstance(row);
                ReceiptActionMenu.this.host.showFragment(fragment, "ViewTransactionFragment");
            }
        });

        this.handlers.put(ActionRegistry.Action2.PRINT_DUPLICATE, new ActionHandler() {
            @Override
            public void handle(final ReceiptRow row) {
                ReceiptDialogs.showPrintDialog(ReceiptActionMenu.this.activity,new ReceiptDialogs.ReceiptDialogListener() {
                    // With these defaults, a dialog finished without a selection prints on paper.
                    // Any method other than PAPER or EMAIL does nothing in onDone.
                    ReceiptMethod method = ReceiptMethod.PAPER;
                    String email = "";

                    @Override
                    public void onEmailEntered(String email_) {
                        this.email = email_;
                    }

                    @Override
                    public void onMethodSelected(ReceiptMethod method) {
                        this.method = method;
                    }

                    @Override
                    public void onDone() {
                        ReceiptPrinter printer = ReceiptActionMenu.this.app.getReceiptPrinter();

                        if (this.method == ReceiptMethod.PAPER) {
                            printer.printReceipt(row.summary());
                        }

                        else if (this.method == ReceiptMethod.EMAIL) {
                            printer.emailReceipt(row, this.email);
                        }
                    }
                });
            }
        });

        this.app = app;
        this.activity = activity;
        // Throws ClassCastException if the activity does not implement FragmentReplacer.
        this.host = (FragmentReplacer) activity;
    }

    public void showActions(final ReceiptRow row) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(this.app.getString(R.string.Choose_an_action));

        // Labels are built in the same order as actions, so the clicked index maps straight back
        // to its action.
        final List<ActionRegistry.Action2> actions = this.actionRegistry.availableActions(row);
        List<String> actionLabels = new ArrayList<>();
        for (ActionRegistry.Action2 action : actions) {
            actionLabels.add(this.app.getString(action.getLabelRes()));
        }

        builder.setItems(actionLabels.toArray(new String[actionLabels.size()]),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, final int item) {
                        // Each offered action needs a handler in this map as well as a filter in
                        // the registry.
                        handlers.get(actions.get(item)).handle(row);
                    }
                });

        builder.show();
    }
}
