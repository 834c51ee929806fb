/*
 * Service connection for Radio29087's cache service. On connect it stores the service on the
 * activity, raises pendingFlag, queues loading of the saved cache file and calls
 * currentPlaylistMode. On disconnect it lowers the flag, calls clearCacheBinding and calls
 * currentPlaylistMode again.
 */
package com.mivorio.dev137436.app254372;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and queues loading of its saved state from Radio29087_cache.dat.
 */
final class Radio29087CacheServiceConnection implements ServiceConnection {

    final Radio29087 radio;

    Radio29087CacheServiceConnection(Radio29087 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder whose service is an AudioCacheService; any other type
        // throws ClassCastException.
        ServiceBinder svcBinder = (ServiceBinder) binder;
        radio.audioCacheService = (AudioCacheService) svcBinder.getService();
        // pendingFlag stays true until the service disconnects.
        radio.pendingFlag = true;
        radio.audioCacheService.queueLoad("Radio29087_cache.dat");
        radio.currentPlaylistMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.pendingFlag = false;
        radio.clearCacheBinding();
        radio.currentPlaylistMode();
    }
}
