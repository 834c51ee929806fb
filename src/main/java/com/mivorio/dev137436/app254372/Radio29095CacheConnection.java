/*
 * Receives the bind callbacks for the audio cache service and copies the connection state into one
 * Radio29095 instance. On connect it stores the service, raises playerReady and queues the cache
 * file load. On disconnect it lowers playerReady and passes the instance to
 * Radio29095.clearCacheReference. Both paths end with a call to Radio29095.getDefaultPlaybackMode,
 * whose result is discarded.
 */
package com.mivorio.dev137436.app254372;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio29095CacheConnection implements ServiceConnection
{
	Radio29095CacheConnection(Radio29095 r)
	{
		radio = r;
	}
	
    @Override
    public final void onServiceConnected(ComponentName component, IBinder service)
    {
        // The binder must be a ServiceBinder holding an AudioCacheService; playerReady is true
        // only while it is connected.
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
        
        radio.playerReady = true;

		// Loads this screen's cache state from its own file, separate from Radio29094's.
		radio.audioCacheService.queueLoad("Radio29095_cache.dat"); //$NON-NLS-1$

		Radio29095.getDefaultPlaybackMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName component)
    {
        radio.playerReady = false;
        
        Radio29095.clearCacheReference(radio);
        
        Radio29095.getDefaultPlaybackMode();
    }
    
    private final Radio29095 radio;

}
