/*
 * Holds one service reference for its whole lifetime. The field is final, so a binder always
 * returns the service it was built with.
 */
package com.mivorio.dev137436.app254372;

import android.app.Service;
import android.os.Binder;

/**
 * Binder handed to clients in the same process; they cast getService() to the service's class.
 */
final class ServiceBinder extends Binder {
    private final Service service;

    ServiceBinder(Service service) {
        this.service = service;
    }

    Service getService() {
        return service;
    }
}
