package com.mivorio.dev137436.app254372;

import android.app.Service;
import android.os.Binder;

/**
 * Binder handed to bound clients of the app's own services; they cast getService() to the
 * service class.
 */
final class ServiceBinder extends Binder {

	private final Service service;

	ServiceBinder(Service service) {
		this.service = service;
	}

	final Service getService() {
		return service;
	}

}
