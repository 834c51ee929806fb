/*
 * Tracks the binding to the audio cache service: connect stores it, sets the bound flag and queues
 * loading of the Radio29094 cache file, while disconnect clears both.
 */
package com.mivorio.dev137436.app254372;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioCacheConnection implements ServiceConnection
{
	RadioCacheConnection(Radio29094 r)
	{
		radio = r;
	}
	
    @Override
    public final void onServiceConnected(ComponentName component, IBinder service)
    {
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
        
        radio.cacheServiceBound = true;

		radio.audioCacheService.queueLoad("Radio29094_cache.dat"); //$NON-NLS-1$

    }

    @Override
    public final void onServiceDisconnected(ComponentName component)
    {
        radio.cacheServiceBound = false;
        
        // After a disconnect callers must check the reference for null, not only the flag.
        radio.audioCacheService = null;
        
    }
    
    private final Radio29094 radio;

}
