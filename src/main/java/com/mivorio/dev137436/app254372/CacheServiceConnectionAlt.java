/*
 * Binds the activity to the audio cache service. On connect it stores the service, sets audioBound
 * and queues loading of the activity's cache file. On disconnect it clears audioBound and the
 * binding through clearCacheBinding.
 */
package com.mivorio.dev137436.app254372;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt implements ServiceConnection {

    final Radio29088 radio;

    CacheServiceConnectionAlt(Radio29088 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        ServiceBinder svcBinder = (ServiceBinder) binder;
        radio.cacheService = (AudioCacheService) svcBinder.getService();
        radio.audioBound = true;
        // The load is queued on every connect, including any reconnect after a disconnect.
        radio.cacheService.queueLoad("Radio29088_cache.dat");
        radio.getPlaybackMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.audioBound = false;
        radio.clearCacheBinding();
        radio.getPlaybackMode();
    }
}
