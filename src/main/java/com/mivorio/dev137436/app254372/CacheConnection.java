/*
 * Links Radio29086 to AudioCacheService by writing directly into the radio's fields. On connect it
 * sets the service and cacheEnabled before queueing the load. On disconnect it clears both. Each
 * path then calls getPlaybackOrder, after the flag has changed.
 */
package com.mivorio.dev137436.app254372;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and queues loading of its saved state from Radio29086_cache.dat.
 */
final class CacheConnection implements ServiceConnection {

    final Radio29086 radio;

    CacheConnection(Radio29086 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // Any binder other than a ServiceBinder throws ClassCastException here.
        ServiceBinder svcBinder = (ServiceBinder) binder;
        radio.audioCacheService = (AudioCacheService) svcBinder.getService();
        // cacheEnabled stays true until the service disconnects.
        radio.cacheEnabled = true;
        radio.audioCacheService.queueLoad("Radio29086_cache.dat");
        radio.getPlaybackOrder();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.cacheEnabled = false;
        radio.clearCacheBinding();
        radio.getPlaybackOrder();
    }
}
