/*
 * Service connection for Radio29091's cache service. On connect it stores the service in
 * audioCache, sets cacheAvailable, queues loading of Radio29091_cache.dat and calls
 * getShuffleMode. On disconnect it clears cacheAvailable, calls Radio29091.clearCacheState and
 * calls getShuffleMode again.
 */
package com.mivorio.dev137436.app254372;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and starts loading its saved state.
 */
final class Radio29091CacheServiceConnection implements ServiceConnection 
{		
	final Radio29091 radio;
	
	Radio29091CacheServiceConnection(Radio29091 radio0) { radio = radio0; }
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) 
	{
		ServiceBinder binder = (ServiceBinder)service;
		radio.audioCache = (AudioCacheService)binder.getService();
		radio.cacheAvailable = true;
		
		// Queues loading of the cache state kept in this activity's own data file.
		radio.audioCache.queueLoad("Radio29091_cache.dat");
			
		// The value returned by getShuffleMode is discarded; it runs after the binding state has
		// changed, on both connect and disconnect.
		radio.getShuffleMode();
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name) 
	{
		radio.cacheAvailable = false;
		
		// On disconnect, the activity's cache state is cleared along with the availability flag.
		Radio29091.clearCacheState(radio);
		
		radio.getShuffleMode();
	}
};
