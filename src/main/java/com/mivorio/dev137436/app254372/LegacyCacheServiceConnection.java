/*
 * Connection callbacks for Radio29084's audio cache service. On connect it stores the service,
 * marks it active and queues loading "Radio29084_cache.dat". On disconnect it clears the flag and
 * the reference. Both paths end by calling the static getPlaybackOrder and discarding its result.
 */
package com.mivorio.dev137436.app254372;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class LegacyCacheServiceConnection
  implements ServiceConnection
{
  final Radio29084 radio;

  LegacyCacheServiceConnection(Radio29084 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
  {
    radio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
    radio.serviceActive = true;
    radio.audioCacheService.queueLoad("Radio29084_cache.dat");
    Radio29084.getPlaybackOrder();
  }

  @Override
  public final void onServiceDisconnected(ComponentName componentname)
  {
    // The active flag drops before the service reference is cleared.
    radio.serviceActive = false;
    radio.audioCacheService = null;
    Radio29084.getPlaybackOrder();
  }
}
