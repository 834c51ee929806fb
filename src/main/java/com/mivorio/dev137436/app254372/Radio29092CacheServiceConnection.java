/*
 * Tracks the cache service binding. On connect it stores the service, marks it bound and queues a
 * load of the saved cache file. On disconnect it clears both, after which the cache sync pass
 * returns at once without changes.
 */
package com.mivorio.dev137436.app254372;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio29092CacheServiceConnection
    implements ServiceConnection
{

    final Radio29092 radio;

    Radio29092CacheServiceConnection(Radio29092 radio1)
    {
        radio = radio1;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.cacheServiceBound = true;
        radio.audioCacheService.queueLoad("Radio29092_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        // The flag is cleared before the reference is dropped.
        radio.cacheServiceBound = false;
        radio.audioCacheService = null;
    }
}
