package com.fenvevo.reader.core.Devices;

import com.fenvevo.analyticskit.RemoteConfig;
import com.fenvevo.android.logging.Log;
import com.fenvevo.reader.core.CardReaderManager;
import com.fenvevo.reader.core.model.ConnectionMode;
import com.fenvevo.reader.core.model.ReaderParameters;
import com.fenvevo.reader.core.pinplus.OnReaderResponse;
import com.fenvevo.reader.core.pinplus.model.readercommands.TransferCommand;
import com.fenvevo.reader.core.pinplus.transport.TransportListener;
import com.fenvevo.reader.core.pinplus.transport.UsbCableTransport;
import com.fenvevo.reader.core.utils.HexUtils;

/**
 * A PIN+ reader (the Solo family) reached over its transport. Over a cable the link is the USB
 * transport; no Bluetooth Smart transport is in the reader library, so a reader set up over
 * Bluetooth cannot be reached. Solo printer commands go out as transfer commands. What the reader
 * answers is not read here: the transport reads nothing back, and the reply codes of the transfer
 * commands and the device-info request are not in the library, so the printer listener hears
 * nothing and asking for the device info is reported as an error of the reader.
 */
public class PinPlusReaderDevice extends CardReaderDevice implements TransportListener, OnReaderResponse {
    private final CardReaderManager mManager;
    private final DeviceId mDeviceId;
    private final ReaderParameters mReaderParameters;
    private final RemoteConfig mRemoteConfig;

    private UsbCableTransport mTransport;
    private CardReaderListener mListener;
    private SoloPrinterResponseListener mSoloPrinterResponseListener;
    private boolean mConnected;
    private boolean mSleeping;

    public PinPlusReaderDevice(CardReaderManager manager, DeviceId deviceId, ReaderParameters readerParameters,
            RemoteConfig remoteConfig) {
        mManager = manager;
        mDeviceId = deviceId;
        mReaderParameters = readerParameters;
        mRemoteConfig = remoteConfig;
    }

    public ReaderParameters getReaderParameters() {
        return mReaderParameters;
    }

    /** Opens the link to the reader; the listener hears when it is up or could not be opened. */
    public void connect(CardReaderListener listener) {
        mListener = listener;
        if (mReaderParameters.getConnectionMode() == ConnectionMode.CABLE) {
            mTransport = new UsbCableTransport(mManager.getContext(), this);
        } else {
            Log.e("No Bluetooth Smart transport for reader " + mDeviceId);
            listener.onReaderError(this);
        }
    }

    /** Closes the link to the reader, if one was opened. */
    public void disconnect() {
        if (mTransport != null) {
            mTransport.close();
            mTransport = null;
        }
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    @Override
    public boolean isSleeping() {
        return mSleeping;
    }

    /** Asks the reader what it is; the request and the parser of its reply are not in the library. */
    public void deviceInfo() {
        Log.e("The reader's device info cannot be asked for: the request is not in the reader library");
        mListener.onReaderError(this);
    }

    public void getSoloPrinterStatus(SoloPrinterResponseListener listener) {
        mSoloPrinterResponseListener = listener;
        send(new TransferCommand(TransferCommand.TransferAction.GetSoloPrinterStatus.INSTANCE, this));
    }

    public void transferReceiptData(int totalReceiptDataSize, byte[] dataBlock, boolean isFirstBlock,
            boolean isLastBlock, SoloPrinterResponseListener listener) {
        mSoloPrinterResponseListener = listener;
        send(new TransferCommand(new TransferCommand.TransferAction.PrintReceipt(totalReceiptDataSize, dataBlock,
                isFirstBlock, isLastBlock, TransferCommand.DataHeader.ESC_POS), this));
    }

    public void removeSoloPrinterResponseListener() {
        mSoloPrinterResponseListener = null;
    }

    private void send(TransferCommand command) {
        if (mTransport == null || !mConnected) {
            Log.e("Reader " + mDeviceId + " is not connected: command not sent");
            return;
        }
        mTransport.sendData(HexUtils.stringToBytes(command.generatePayload()));
    }

    @Override
    public void onTransportReady() {
        mConnected = true;
        mSleeping = false;
        mListener.onReaderReady(this);
    }

    @Override
    public void onMessageSent() {
        // The reply, if any, is not read: the transport reads nothing back.
    }

    @Override
    public void onError() {
        // A link lost after it was up leaves the reader set up but asleep.
        mSleeping = mConnected;
        mConnected = false;
        mListener.onReaderError(this);
    }
}
