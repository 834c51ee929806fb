/*
 * Handles Radio29098's cache service connection and mirrors the bound state in cacheServiceBound
 * and cacheService. On connect it queues this screen's own saved cache file for loading.
 * Disconnect clears the service reference as well, so cacheService is null after the service goes
 * away.
 */
package com.mivorio.dev137436.app254372;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio29098CacheServiceConnection implements ServiceConnection {
    final Radio29098 radio;

    Radio29098CacheServiceConnection(Radio29098 radio) {
        this.radio = radio;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.radio.cacheService = ((AudioCacheService) ((ServiceBinder) binder).getService());
        this.radio.cacheServiceBound = true;
        // The saved cache file is queued for loading as soon as the service binds.
        this.radio.cacheService.queueLoad("Radio29098_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName name) {
        this.radio.cacheServiceBound = false;
        // On disconnect, the bound flag drops and the service reference is dropped.
        this.radio.cacheService = null;
    }
}
