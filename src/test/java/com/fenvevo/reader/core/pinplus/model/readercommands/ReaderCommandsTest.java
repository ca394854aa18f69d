/*
 * Checks the exact bytes that reader commands build, comparing each payload as a hex string put
 * together from labelled pieces. TransferCommand's generatePayload already returns hex.
 * EnterTipCommand and LiveCartCommand return bytes, which HexUtils turns into hex. Each expected
 * string opens with a two-byte length, and the inner length fields count the bytes that follow
 * them.
 */
package com.fenvevo.reader.core.pinplus.model.readercommands;

import static org.junit.Assert.assertEquals;

import com.fenvevo.reader.core.pinplus.OnReaderResponse;
import com.fenvevo.reader.core.utils.HexUtils;
import java.util.Collections;
import org.junit.Test;

public class ReaderCommandsTest {

    /**
     * The callback is only handed to the constructors; these tests read payloads and never trigger
     * it.
     */
    private final OnReaderResponse callback = new OnReaderResponse() { };

    @Test
    public void printerStatusRequestCarriesOnlyTheHeaderAndSequence() {
        TransferCommand command = new TransferCommand(
                TransferCommand.TransferAction.GetSoloPrinterStatus.INSTANCE, callback);

        // The 0002 counts the two bytes 0301 after it, and no data block follows.
        assertEquals("0008" + "01011EABAB" + "0002" + "0301", command.generatePayload());
    }

    @Test
    public void singleReceiptBlockHasTheDataHeaderTotalSizeAndTrailingFF() {
        TransferCommand command = new TransferCommand(new TransferCommand.TransferAction.PrintReceipt(
                3, new byte[] {0x1B, 0x40, 0x0A}, true, true,
                TransferCommand.DataHeader.ESC_POS), callback);

        // The 0009 counts the nine bytes after it: 0101, the 01 data-header byte, 0003 for the
        // three ESC/POS bytes, those bytes, and the FF trailer.
        assertEquals("000F" + "01011EABAB" + "0009" + "0101" + "01" + "0003" + "1B400A" + "FF",
                command.generatePayload());
    }

    @Test
    public void middleReceiptBlockHasNeitherHeaderNorTrailer() {
        TransferCommand command = new TransferCommand(new TransferCommand.TransferAction.PrintReceipt(
                7000, new byte[] {0x41, 0x42}, false, false,
                TransferCommand.DataHeader.ESC_POS), callback);

        // With both flags false, 0101 is followed straight by the data 4142, so 0004 is 2 + 2 and
        // the total size 7000 is not written.
        assertEquals("000A" + "01011EABAB" + "0004" + "0101" + "4142", command.generatePayload());
    }

    @Test
    public void fixedTipRequestWritesTheTotalInFourBytes() {
        EnterTipCommand command = new EnterTipCommand(1234, null, callback);

        // 000004D2 is 1234 in four big-endian bytes, and E112 wraps the 18 bytes of three C504
        // entries of four value bytes each.
        assertEquals("001E" + "00" + "01" + "1D" + "001A" + "C004" + "000004D2"
                        + "E112C50400000064C504000000C8C5040000012C",
                HexUtils.bsToString(command.getPayload()));
    }

    @Test
    public void emptyCartShowsOnlyItsLabel() {
        LiveCartCommand command = new LiveCartCommand("Empty", "Total",
                Collections.emptyList(), callback);

        // E107 sits inside E009, and C005 holds the five ASCII bytes of the label "Empty"; the
        // "Total" label does not appear.
        String tlv = "C00100" + "C10100" + "E009" + "E107" + "C005" + "456D707479";
        // 0011 is the 17 bytes of the TLV block.
        assertEquals("0015" + "00" + "0117" + "0011" + tlv,
                HexUtils.bsToString(command.generatePayload()));
    }
}
