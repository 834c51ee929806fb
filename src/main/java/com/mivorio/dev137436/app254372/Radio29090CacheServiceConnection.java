/*
 * Service connection for Radio29090's cache service. On connect it stores the service, sets
 * cacheBound, queues loading of Radio29090_cache.dat and calls getPlaybackOrder. On disconnect it
 * clears cacheBound, calls Radio29090.clearCacheState and calls getPlaybackOrder again.
 */
package com.mivorio.dev137436.app254372;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and starts loading its saved state.
 */
final class Radio29090CacheServiceConnection implements ServiceConnection 
{		
	final Radio29090 radio;
	
	Radio29090CacheServiceConnection(Radio29090 radio0) { radio = radio0; }
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) 
	{
		ServiceBinder binder = (ServiceBinder)service;
		radio.cacheService = (AudioCacheService)binder.getService();
		radio.cacheBound = true;
		
		// Queues loading of the cache state kept in this activity's own data file.
		radio.cacheService.queueLoad("Radio29090_cache.dat");
			
		// The return value of getPlaybackOrder is discarded; it runs after the binding state has
		// changed, on both connect and disconnect.
		radio.getPlaybackOrder();
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name) 
	{
		radio.cacheBound = false;
		
		// On disconnect, the activity's cache state is cleared along with the bound flag.
		Radio29090.clearCacheState(radio);
		
		radio.getPlaybackOrder();
	}
};
