/*
 * Decodes a reader's reply to a tip-entry command into amounts and outcome flags, all during
 * construction. parseMessage strips a five-byte header and reads a two-byte status. Only for an OK
 * status does it walk the TLV list, keeping the base, tip and total amounts as raw bytes; other
 * statuses set a flag or an error name instead. The getters convert the stored bytes to integers
 * on demand and return null for any amount the reply did not carry.
 */
package com.fenvevo.reader.core.pinplus.model;

import com.fenvevo.android.logging.Log;
import com.fenvevo.reader.core.model.ReaderResponse;
import com.fenvevo.reader.core.pinplus.util.Utils;
import com.fenvevo.reader.core.utils.HexUtils;
import com.fenvevo.reader.core.utils.tlv.Parser;
import com.fenvevo.reader.core.utils.tlv.TlvObj;

import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

public class EnterTipResponse {

    /**
     * Header field sizes: module id, command id, sequence number and message length add up to 1 +
     * 1 + 1 + 2 = 5, the count that stripHeader removes.
     */
    public static final int MODULE_ID_LENGTH = 1;
    public static final int COMMAND_ID_LENGTH = 1;
    public static final int SEQUENCE_NUMBER_LENGTH = 1;
    public static final int MESSAGE_LENGTH_LENGTH = 2;
    public static final int STATUS_LENGTH = 2;
    public static final int TLV_DATA_LENGTH_LENGTH = 2;
    /**
     * These are tags C0, C6 and C7 in hex; any other tag in the reply is skipped.
     */
    private static final int C0_TAG = 192;
    private static final int C6_TAG = 198;
    private static final int C7_TAG = 199;
    private byte[] mBaseAmount;
    private byte[] mTipAmount;
    private byte[] mTotalAmount;
    private boolean mIsProcessCanceled;
    private boolean mIsProcessTimeout;
    /**
     * Null unless the message was protected or the status was something other than OK,
     * COMMAND_ABORTED or TIMEOUT.
     */
    private String mErrorStatusCode;

    @Inject
    public EnterTipResponse(ReaderResponse readerResponse) {
        parseMessage(readerResponse.getBytes());
    }

    private void parseMessage(byte[] bytes) {
        HexUtils.bsToString(bytes, false);

        // A protected message is turned away before any header stripping, leaving all amounts null
        // and both flags false.
        if (Utils.isProtected(bytes, false)) {
            Log.e("Cannot parse protected message");
            mErrorStatusCode = "PARSING_PROTECTED_MESSAGE";
            return;
        }

        // TLV data starts after the status and the TLV data length
        int offset = STATUS_LENGTH + TLV_DATA_LENGTH_LENGTH;
        // The offset counts from the stripped array, so index 4 there is byte 9 of the raw reply:
        // 5 header bytes plus 2 status bytes plus 2 length bytes.
        byte[] strippedBytes = stripHeader(bytes);
        // copyOfRange pads with zeros if fewer than two bytes remain after the header, so a short
        // reply reads as status 0 here rather than throwing.
        byte[] statusBs = Arrays.copyOfRange(strippedBytes, 0, STATUS_LENGTH);
        int statusValue = HexUtils.binaryBsToInt(statusBs);
        EnterTipCommandStatusCode status = EnterTipCommandStatusCodeHelper.INSTANCE.getStatusCode(statusValue);

        switch (status) {
            case OK:
                List<TlvObj> tlvsArray = Parser.parse(strippedBytes, offset);
                for (TlvObj tagLengthValue : tlvsArray) {
                    // If a tag repeats, the later value overwrites the earlier one.
                    switch (tagLengthValue.getTagAsInteger()) {
                        case C0_TAG:
                            mBaseAmount = tagLengthValue.getValueBytes();
                            break;
                        case C6_TAG:
                            mTipAmount = tagLengthValue.getValueBytes();
                            break;
                        case C7_TAG:
                            mTotalAmount = tagLengthValue.getValueBytes();
                            break;
                    }
                }
                break;

            case COMMAND_ABORTED:
                mIsProcessCanceled = true;
                break;

            case TIMEOUT:
                mIsProcessTimeout = true;
                break;

            // Any status not listed above stores its enum name, so callers learn of such failures
            // through getErrorStatusCode rather than through the flags.
            default:
                mErrorStatusCode = status.name();
                break;
        }
    }

    /**
     * Throws ArrayIndexOutOfBoundsException when the reply is shorter than five bytes, since the
     * start index would then lie past the end of the array.
     */
    private static byte[] stripHeader(byte[] responseBytes) {
        // Removing the first 5 bytes: module id + command id + sequence number + message length
        return Arrays.copyOfRange(responseBytes, 5, responseBytes.length);
    }

    /**
     * Returns null when tag C0 was absent, which includes every non-OK outcome.
     */
    public Integer getBaseAmount() {
        if (mBaseAmount == null) {
            return null;
        }

        return HexUtils.binaryBsToInt(mBaseAmount, 4);
    }

    public String getErrorStatusCode() {
        return mErrorStatusCode;
    }

    public Integer getTipAmount() {
        if (mTipAmount == null) {
            return null;
        }

        return HexUtils.binaryBsToInt(mTipAmount, 4);
    }

    public Integer getTotalAmount() {
        if (mTotalAmount == null) {
            return null;
        }

        return HexUtils.binaryBsToInt(mTotalAmount, 4);
    }

    public boolean isProcessCanceled() {
        return mIsProcessCanceled;
    }

    public boolean isProcessTimeout() {
        return mIsProcessTimeout;
    }

    @Override
    public String toString() {
        // Goes through the getters, so amounts print as converted integers or null rather than as
        // raw bytes.
        return "EnterTipResponse{" +
                ", mBaseAmount=" + getBaseAmount() +
                ", mTipAmount=" + getTipAmount() +
                ", mTotalAmount=" + getTotalAmount() +
                ", mIsProcessCanceled=" + mIsProcessCanceled +
                ", mIsProcessTimeout=" + mIsProcessTimeout +
                ", mErrorStatusCode=" + mErrorStatusCode +
                '}';
    }
}
