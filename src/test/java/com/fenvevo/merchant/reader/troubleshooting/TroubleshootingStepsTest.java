/*
 * Plain JVM tests of the troubleshooting use cases. They cover the step sequence, the Bluetooth
 * reset options for each reader and device, and which readers get reset or setup instructions.
 * Each use case is created directly and invoked with reader types and flags, and its results are
 * compared with option lists and resource ids.
 */
package com.fenvevo.merchant.reader.troubleshooting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenvevo.merchant.reader.R;
import com.fenvevo.merchant.reader.models.Reader;
import com.fenvevo.merchant.reader.troubleshooting.model.BtResetOption;
import com.fenvevo.merchant.reader.troubleshooting.model.TroubleshootedReader;
import com.fenvevo.merchant.reader.troubleshooting.model.TroubleshootingStep;
import com.fenvevo.merchant.reader.troubleshooting.ui.BluetoothResetInstructionsUiModel;
import com.fenvevo.merchant.reader.troubleshooting.ui.BluetoothSetupInstructionsUiModel;
import com.fenvevo.merchant.reader.troubleshooting.ui.BtResetOptionUiModel;
import com.fenvevo.merchant.reader.troubleshooting.usecase.GetBluetoothResetInstructionsUiModelUseCase;
import com.fenvevo.merchant.reader.troubleshooting.usecase.GetBluetoothSetupInstructionsUiModelUseCase;
import com.fenvevo.merchant.reader.troubleshooting.usecase.GetBtResetOptionUiModelUseCase;
import com.fenvevo.merchant.reader.troubleshooting.usecase.GetNextTroubleshootingStepUseCase;

import java.util.Arrays;

import org.junit.Test;

public class TroubleshootingStepsTest {

    @Test
    public void readerNotFoundEntersTheLoopOfResetFailureAndSelection() {
        GetNextTroubleshootingStepUseCase next = new GetNextTroubleshootingStepUseCase();

        // READER_NOT_FOUND leads into a cycle that runs from reset option to connection failure to
        // reader selection and then back to reset option.
        assertEquals(TroubleshootingStep.BT_RESET_OPTION, next.invoke(TroubleshootingStep.READER_NOT_FOUND));
        assertEquals(TroubleshootingStep.BT_CONNECTION_FAILURE, next.invoke(TroubleshootingStep.BT_RESET_OPTION));
        assertEquals(TroubleshootingStep.READER_SELECTION, next.invoke(TroubleshootingStep.BT_CONNECTION_FAILURE));
        assertEquals(TroubleshootingStep.BT_RESET_OPTION, next.invoke(TroubleshootingStep.READER_SELECTION));
    }

    @Test
    public void soloOnATabletOffersTheTabletFirstThenTheReader() {
        // SOLO with both flags true is expected to give the tablet option first, the Solo option
        // second, and a device already marked as reset.
        BtResetOptionUiModel model = new GetBtResetOptionUiModelUseCase().invoke(Reader.Type.SOLO, true, true);

        // The lists are compared element by element, so order matters. Tablet is compared by value
        // and Solo as its singleton.
        assertEquals(Arrays.asList(new BtResetOption.Tablet(true), BtResetOption.Solo.INSTANCE), model.getResetOptions());
        assertEquals(R.string.sumup_turn_bluetooth_off_on, model.getTitle());
        assertTrue(model.getHasBluetoothOnDeviceBeenReset());
    }

    @Test
    public void aReaderWithoutItsOwnResetOffersOnlyThePhone() {
        // PIN_PLUS with both flags false yields only the phone option, the reset_bluetooth title,
        // and no earlier reset.
        BtResetOptionUiModel model = new GetBtResetOptionUiModelUseCase().invoke(Reader.Type.PIN_PLUS, false, false);

        assertEquals(Arrays.asList(new BtResetOption.Phone(false)), model.getResetOptions());
        assertEquals(R.string.sumup_reset_bluetooth, model.getTitle());
        assertFalse(model.getHasBluetoothOnDeviceBeenReset());
    }

    @Test
    public void onlyReadersWhoseBluetoothCanBeResetGetResetInstructions() {
        GetBluetoothResetInstructionsUiModelUseCase reset = new GetBluetoothResetInstructionsUiModelUseCase();

        // AIR reset instructions have three steps. The first is headed by an air-specific title,
        // and there is no software-update hint.
        BluetoothResetInstructionsUiModel air = reset.invoke(new TroubleshootedReader(Reader.Type.AIR, null));
        assertEquals(3, air.getInstructions().size());
        assertEquals(R.string.sumup_bt_reset_instruction_air_1_title, air.getInstructions().get(0).getHeader());
        assertFalse(air.getCouldRequireSoftwareUpdate());
        // A reader type without reset instructions gets null rather than an empty model.
        assertNull(reset.invoke(new TroubleshootedReader(Reader.Type.PIN_PLUS, null)));
    }

    @Test
    public void bluetoothSetupIsShownForSoloAndThreeGButNotForAir() {
        GetBluetoothSetupInstructionsUiModelUseCase setup = new GetBluetoothSetupInstructionsUiModelUseCase();

        // The identifier is null in these cases; only the reader type varies.
        BluetoothSetupInstructionsUiModel solo = setup.invoke(new TroubleshootedReader(Reader.Type.SOLO, null));
        assertTrue(solo.getCouldRequireSoftwareUpdate());
        assertEquals(3, solo.getInstructions().size());
        // THREE_G gets setup instructions but without the software-update hint that SOLO has, and
        // AIR gets none.
        assertFalse(setup.invoke(new TroubleshootedReader(Reader.Type.THREE_G, null)).getCouldRequireSoftwareUpdate());
        assertNull(setup.invoke(new TroubleshootedReader(Reader.Type.AIR, null)));
    }
}
