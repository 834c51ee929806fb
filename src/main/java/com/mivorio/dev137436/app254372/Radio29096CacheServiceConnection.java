/*
 * Binds the cache service for Radio29096 and mirrors whether it is available in playerReady and
 * cacheService. Radio29096CacheSyncTask reads cacheService and treats null as nothing to
 * reconcile.
 */
package com.mivorio.dev137436.app254372;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio29096CacheServiceConnection implements ServiceConnection {
    final Radio29096 activity;

    Radio29096CacheServiceConnection(Radio29096 activity) {
        this.activity = activity;
    }

    /**
     * playerReady goes true once the cache service is bound. queueLoad is given a file name
     * specific to Radio29096.
     */
    public void onServiceConnected(ComponentName name, IBinder binder) {
        activity.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        activity.playerReady = true;
        // The load is queued only after the reference is stored, so it goes to the newly bound
        // service.
        activity.cacheService.queueLoad("Radio29096_cache.dat");
    }

    public void onServiceDisconnected(ComponentName name) {
        // The flag is cleared, then the service reference is dropped.
        activity.playerReady = false;
        activity.cacheService = null;
    }
}
