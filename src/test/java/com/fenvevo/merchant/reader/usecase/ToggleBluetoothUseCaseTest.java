/*
 * Checks that ToggleBluetoothUseCase flips the Robolectric Bluetooth adapter on each call and
 * reports success both times.
 */
package com.fenvevo.merchant.reader.usecase;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import com.fenvevo.base.common.config.AppConfigProvider;
import com.fenvevo.base.common.config.BuildConfiguration;
import com.fenvevo.merchant.reader.helpers.BluetoothHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ToggleBluetoothUseCaseTest {

    @Test
    public void bluetoothThatIsOnIsTurnedOffAndThenBackOn() {
        Context context = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // The adapter starts enabled, so the first toggle is expected to turn Bluetooth off.
        adapter.enable();
        ToggleBluetoothUseCase toggle = new ToggleBluetoothUseCase(new BluetoothHelper(context,
                new AppConfigProvider(new BuildConfiguration("com.example.merchant", false, false, "live", false, false))));

        // The adapter state is read right after each call, so the switch must have taken effect by
        // the time invoke returns.
        assertTrue(toggle.invoke());
        assertFalse(adapter.isEnabled());
        // The second call reverses the first and turns the adapter back on.
        assertTrue(toggle.invoke());
        assertTrue(adapter.isEnabled());
    }
}
