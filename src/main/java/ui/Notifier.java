package ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import bluetooth.DeviceScanCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Notices shown by the external meter devices: notifications, toasts, the Bluetooth enable
 * request and the pick of a paired meter.
 */
public class Notifier {
    static final String CHANNEL = "meter";
    static final int NOTIFICATION_ID = 8164;

    public static void showNotification(Context context, String message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.stat_sys_warning)
                .setContentText(message)
                .setAutoCancel(true)
                .build());
    }

    public static void showToast(Context context, int message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showBluetoothUnsupported(Context context) {
        Toast.makeText(context, "Bluetooth not supported", Toast.LENGTH_LONG).show();
    }

    /**
     * Asks the user to turn Bluetooth on; from an activity the answer comes back with requestCode.
     */
    public static void requestEnableBluetooth(Context context, int requestCode) {
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Offers the paired devices whose name contains filter (ignoring case). A single match is taken
     * at once; with several, an activity shows a list; with none, or no activity, the pick is
     * cancelled.
     */
    public static void pickDevice(String filter, Context context, final DeviceScanCallback callback) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        final List<BluetoothDevice> found = new ArrayList<>();
        if (adapter != null) {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                String name = device.getName();
                if (name != null && name.toUpperCase(Locale.ROOT).contains(filter.toUpperCase(Locale.ROOT))) {
                    found.add(device);
                }
            }
        }
        if (found.size() == 1) {
            callback.onDeviceSelected(found.get(0));
        } else if (found.isEmpty() || !(context instanceof Activity)) {
            callback.onCancelled();
        } else {
            String[] names = new String[found.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = found.get(i).getName() + " (" + found.get(i).getAddress() + ")";
            }
            new AlertDialog.Builder(context)
                    .setTitle(filter)
                    .setItems(names, (dialog, which) -> callback.onDeviceSelected(found.get(which)))
                    .setOnCancelListener(dialog -> callback.onCancelled())
                    .show();
        }
    }
}
