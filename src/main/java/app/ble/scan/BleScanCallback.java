/*
 * Base class for scan callbacks whose handlers are all empty, so a subclass overrides only the
 * events it needs.
 */
package app.ble.scan;

import java.util.List;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

public abstract class BleScanCallback
{

    public BleScanCallback()
    {
    }

    public void onBatchScanResults(List<ScanResult> results)
    {
    }

    public void onScanFailed(int errorCode)
    {
    }

    public void onScanResult(int callbackType, ScanResult result)
    {
    }

}
