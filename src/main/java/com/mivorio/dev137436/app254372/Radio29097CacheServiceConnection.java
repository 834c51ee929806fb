/*
 * Handles Radio29097's cache service connection. On connect it stores the service, raises locked
 * and queues the activity's saved cache file for loading. On disconnect it lowers locked and
 * resets the activity's cache state.
 */
package com.mivorio.dev137436.app254372;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio29097CacheServiceConnection implements ServiceConnection {
    final Radio29097 activity;

    Radio29097CacheServiceConnection(Radio29097 activity) {
        this.activity = activity;
    }

    /**
     * locked goes true once the cache service is bound. queueLoad is given a file name specific to
     * Radio29097.
     */
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // A binder that isn't a ServiceBinder around an AudioCacheService makes this cast throw.
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        activity.locked = true;
        activity.audioCacheService.queueLoad("Radio29097_cache.dat");
        Radio29097.currentPlaybackOrder();
    }

    public void onServiceDisconnected(ComponentName name) {
        // The flag is cleared, but audioCacheService itself is not set to null here.
        activity.locked = false;
        activity.resetCacheState();
        Radio29097.currentPlaybackOrder();
    }
}
