/*
 * Service connection for Radio29089's cache service. On disconnect it clears both cacheBound and
 * the service reference. Radio29089CacheSyncTask skips its pass when audioCacheService is null, so
 * it stops touching the cache.
 */
package com.mivorio.dev137436.app254372;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and starts loading Radio29089's saved cache state.
 */
final class Radio29089CacheConnection implements ServiceConnection
{
	final Radio29089 radio;

	Radio29089CacheConnection(Radio29089 radio0) { radio = radio0; }

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		radio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
		radio.cacheBound = true;
		radio.audioCacheService.queueLoad("Radio29089_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		radio.cacheBound = false;
		radio.audioCacheService = null;
	}
}
