/*
 * An Android Binder that hands a client the RemoteService given at construction, through
 * getService.
 */
package app.ipc;

import android.os.Binder;

public final class ServiceBinder extends Binder {
    private final RemoteService service;

    public ServiceBinder(final RemoteService service) {
        this.service = service;
    }

    public RemoteService getService() {
        return service;
    }
}
