package com.fenvevo.reader.core.Devices;

import com.fenvevo.reader.core.pinplus.model.SoloPrinterResult;

/**
 * Told the outcome of a Solo printer command (a status request or a block of receipt data).
 */
public interface SoloPrinterResponseListener {
    void onSoloPrinterResult(SoloPrinterResult soloPrinterResult);
}
