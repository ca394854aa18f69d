/*
 * Adds a fake USB device to Robolectric's USB manager, then checks that UsbDeviceManagerImpl lists
 * it with its vendor and product ids. It also checks that permission is reported as the shadow
 * manager grants it: first denied, then granted.
 */
package usb.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsbManager;
import org.robolectric.util.ReflectionHelpers;

/** A card reader plugged in over USB is listed by the manager, and only opened once permission is granted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UsbDeviceManagerImplTest {

    private static UsbDevice reader(String name, int vendorId, int productId) {
        // Creates a UsbDevice without running its platform constructor. The name and ids its
        // getters return are therefore written straight into its private fields below.
        UsbDevice device = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(device, "mName", name);
        ReflectionHelpers.setField(device, "mVendorId", vendorId);
        ReflectionHelpers.setField(device, "mProductId", productId);
        return device;
    }

    @Test
    public void attachedReaderIsListedAndPermissionFollowsTheSystem() {
        Context context = RuntimeEnvironment.getApplication();
        // The shadow behind the USB system service lets the test add devices and set whether
        // permission is granted for each.
        ShadowUsbManager usb = Shadow.extract(context.getSystemService(Context.USB_SERVICE));
        UsbDevice device = reader("/dev/bus/usb/001/002", 0x0403, 0x6001);
        usb.addOrUpdateUsbDevice(device, false);

        // The manager is built after the device is added, and getDevices is called again after the
        // permission change, so the last check sees a fresh listing.
        UsbDeviceManagerImpl manager = new UsbDeviceManagerImpl(context);
        List<UsbDeviceWrapper> devices = manager.getDevices();
        assertEquals(1, devices.size());
        assertEquals(0x0403, devices.get(0).getVendorId());
        assertEquals(0x6001, devices.get(0).getProductId());
        assertFalse(manager.hasPermission(devices.get(0)));

        usb.addOrUpdateUsbDevice(device, true);
        assertTrue(manager.hasPermission(manager.getDevices().get(0)));
    }
}
