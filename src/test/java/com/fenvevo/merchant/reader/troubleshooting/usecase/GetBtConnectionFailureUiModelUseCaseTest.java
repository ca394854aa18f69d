/*
 * Checks the connection-failure screen model for each reader type: the title and description are
 * shared, while the image depends on the reader.
 */
package com.fenvevo.merchant.reader.troubleshooting.usecase;

import static org.junit.Assert.assertEquals;

import com.fenvevo.merchant.reader.R;
import com.fenvevo.merchant.reader.models.Reader;
import com.fenvevo.merchant.reader.troubleshooting.model.TroubleshootedReader;
import com.fenvevo.merchant.reader.troubleshooting.ui.BtConnectionFailureUiModel;
import org.junit.Test;

public class GetBtConnectionFailureUiModelUseCaseTest {

    private final GetBtConnectionFailureUiModelUseCase useCase = new GetBtConnectionFailureUiModelUseCase();

    @Test
    public void airReaderGetsItsOwnImageAndTheSharedTexts() {
        BtConnectionFailureUiModel model = useCase.invoke(new TroubleshootedReader(Reader.Type.AIR, "ab12"));

        assertEquals(R.string.sumup_bt_connection_failure_title, model.getTitle());
        assertEquals(R.string.sumup_bt_connection_failure_description, model.getDescription());
        // AIR maps to a not-found image of its own.
        assertEquals(R.drawable.sumup_troubleshooting_not_found_air, model.getReaderImg());
    }

    @Test
    public void pinPlusFamilyFallsBackToTheSoloLiteImage() {
        // PIN_PLUS_CLESS, here with a null identifier, is expected to get the Solo Lite image.
        assertEquals(R.drawable.sumup_troubleshooting_not_found_solo_lite,
                useCase.invoke(new TroubleshootedReader(Reader.Type.PIN_PLUS_CLESS, null)).getReaderImg());
    }
}
