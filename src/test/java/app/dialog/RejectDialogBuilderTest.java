/*
 * Shows a RejectDialogBuilder dialog on a Robolectric activity and checks that only the positive
 * button hands the passed parameter to the callback, while the negative button and dismiss leave
 * it uncalled.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RejectDialogBuilderTest {
    private final List<Object> confirmed = new ArrayList<>();

    private AlertDialog showFor(RejectDialogBuilder builder, Object param) {
        // Every dialog uses framework strings and adds confirmed values to the shared list, so
        // that list records each callback call.
        builder.show(android.R.string.dialog_alert_title, android.R.string.dialog_alert_title,
                android.R.string.yes, android.R.string.no, confirmed::add, param);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void yesPassesTheJobIdToTheCallback() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlertDialog dialog = showFor(new RejectDialogBuilder(activity), 42L);

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work the click posted before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, confirmed.size());
        assertEquals(42L, confirmed.get(0));
    }

    @Test
    public void noAndDismissDoNotConfirm() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RejectDialogBuilder builder = new RejectDialogBuilder(activity);
        AlertDialog dialog = showFor(builder, 7L);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog second = showFor(builder, 8L);
        // Dismissing the builder closes the dialog it opened last, without any callback.
        builder.dismiss();

        assertFalse(second.isShowing());
        assertEquals(0, confirmed.size());
        // A second dismiss with no dialog showing must not throw.
        builder.dismiss(); // nothing open any more
    }
}
