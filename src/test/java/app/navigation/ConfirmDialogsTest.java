/*
 * Builds the cancel confirmation with createConfirmDialog over an AlertDialog builder and shows
 * it. Each callback is recorded together with whether the dialog was still showing when it ran.
 * Each test idles the main looper after the click, so queued dismissal work finishes before the
 * assertions.
 */
package app.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.cyridor.dispatch.R;
import java.util.ArrayList;
import java.util.List;
import kotlin.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The payment screen's cancel confirmation: its texts and when each button's callback runs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfirmDialogsTest {

    private final List<String> calls = new ArrayList<>();
    private AlertDialog dialog;

    private AlertDialog showDialog() {
        // The AppCompat dialog needs an AppCompat theme, so the application context is wrapped in
        // the app theme.
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        // The callbacks are Kotlin lambdas returning Unit. They read the dialog field when they
        // run, and that field is set before any button can be clicked.
        AlertDialog.Builder builder = ConfirmDialogsKt.createConfirmDialog(new AlertDialog.Builder(context),
                () -> { calls.add("positive:" + dialog.isShowing()); return Unit.INSTANCE; },
                () -> { calls.add("negative:" + dialog.isShowing()); return Unit.INSTANCE; });
        dialog = builder.create();
        dialog.show();
        return dialog;
    }

    @Test
    public void showsTheConfirmMessage() {
        AlertDialog shown = showDialog();
        TextView message = shown.findViewById(android.R.id.message);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.confirmMessage), message.getText().toString());
    }

    @Test
    public void negativeRunsBeforeTheDialogCloses() {
        AlertDialog shown = showDialog();
        shown.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // negative:true shows that the negative callback ran while the dialog was still up.
        assertEquals(List.of("negative:true"), calls);
        assertFalse(shown.isShowing());
    }

    @Test
    public void positiveRunsAfterTheDialogCloses() {
        AlertDialog shown = showDialog();
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // positive:false shows that the positive callback ran only after dismissal.
        assertEquals(List.of("positive:false"), calls);
        assertFalse(shown.isShowing());
    }

    @Test
    public void backDoesNotCancel() {
        AlertDialog shown = showDialog();
        // Back is ignored: the dialog stays open and neither callback runs.
        shown.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(shown.isShowing());
        assertTrue(calls.isEmpty());
    }
}
