/*
 * Checks the Kotlin mapping from printer FailureReason values to title resources and full
 * user-facing messages, using the Robolectric application's English strings.
 */
package com.fenvevo.merchant.reader.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import com.fenvevo.merchant.reader.R;
import com.fenvevo.print.contract.model.FailureReason;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrintFailureMessageTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void soloPrinterReasonJoinsItsTitleAndMessageThroughTheTemplate() {
        // For a reason with a title, the full message is the title and the message joined by a
        // colon and a space.
        assertEquals("Printer not found: Turn the printer on and try again.",
                PrintFailureReasonMessageMapperKt.getFullMessage(
                        FailureReason.SoloPrinterOffline.INSTANCE, context));
    }

    @Test
    public void reasonWithoutTitleGivesTheMessageAlone() {
        // PaperEmpty has no title, so its full message is expected to be the message text with
        // nothing in front of it.
        assertNull(PrintFailureReasonMessageMapperKt.getTitleForFailureReason(
                FailureReason.PaperEmpty.INSTANCE));
        assertEquals("The printer is out of paper.",
                PrintFailureReasonMessageMapperKt.getFullMessage(
                        FailureReason.PaperEmpty.INSTANCE, context));
    }

    @Test
    public void downloadFailureSharesThePrintFailedTitle() {
        // A receipt download failure reuses the print-failed title. The id is boxed because the
        // title getter returns a nullable Integer.
        assertEquals(Integer.valueOf(R.string.sumup_l10n_solo_printer_print_failed_title),
                PrintFailureReasonMessageMapperKt.getTitleForFailureReason(
                        FailureReason.SoloPrinterReceiptDownloadFailed.INSTANCE));
    }
}
