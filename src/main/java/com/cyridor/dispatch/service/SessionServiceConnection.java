/*
 * Binds a context to SessionService in the same process and forwards availability statuses to it
 * once connected. bind must come first. Statuses sent before onServiceConnected, or after a
 * disconnect, are dropped.
 */
package com.cyridor.dispatch.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public class SessionServiceConnection {

    private Context context;
    private SessionService service = null;
    /**
     * Set true right after bindService whatever its result. unbind checks it so that repeated
     * calls do nothing.
     */
    private boolean bound = false;

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // This cast holds only because the service runs in the same process and returns a
            // LocalBinder.
            service = ( (SessionService.LocalBinder) binder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            service = null;
        }
    };

    public SessionServiceConnection(Context context) {
        this.context = context;
    }

    public void bind() {
        Intent intent = new Intent(context, SessionService.class);
        // BIND_AUTO_CREATE creates the service if it is not running, which runs its onCreate.
        context.bindService(intent,
                connection, Context.BIND_AUTO_CREATE);
        bound = true;
    }

    public void unbind() {
        if (bound) {
            context.unbindService(connection);
            bound = false;
        }
    }

    public void setAvailability(int status) {
        if (service != null)
            service.updateStatus(status);
    }

}
