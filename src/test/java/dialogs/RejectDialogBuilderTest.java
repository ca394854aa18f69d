package dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;

import com.cyridor.dispatch.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RejectDialogBuilderTest {

    final List<Object> confirmed = new ArrayList<>();

    RejectDialogBuilder showReject(Object payload) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RejectDialogBuilder builder = new RejectDialogBuilder(activity);
        builder.show(R.string.Reject_job, R.string.Are_you_sure_q, R.string.Yes, R.string.No, confirmed::add, payload);
        return builder;
    }

    @Test
    public void yesHandsTheJobIdToTheCallback() {
        showReject(Long.valueOf(4711L));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(1, confirmed.size());
        assertEquals(4711L, confirmed.get(0));
    }

    @Test
    public void noLeavesTheJobAlone() {
        showReject(Long.valueOf(4711L));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(confirmed.isEmpty());
    }

    @Test
    public void aSecondDialogClosesTheFirst() {
        RejectDialogBuilder builder = showReject(Long.valueOf(1L));
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        builder.show(R.string.Cancel_job, R.string.Are_you_sure_q, R.string.Yes, R.string.No, confirmed::add, Long.valueOf(2L));

        assertFalse(first.isShowing());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
