/*
 * Connection callbacks for the audio cache service used by Radio29083. On connect it stores the
 * service from the binder, marks it active, queues loading of the "Radio29083_cache.dat" file and
 * then calls getPlaybackOrder. On disconnect it clears the binding through the radio.
 */
package com.mivorio.dev137436.app254372;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection
  implements ServiceConnection
{
  final Radio29083 radio;

  CacheServiceConnection(Radio29083 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
  {
    // The binder is assumed to be a ServiceBinder wrapping an AudioCacheService; any other binder
    // makes these casts throw.
    radio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
    radio.audioServiceActive = true;
    radio.audioCacheService.queueLoad("Radio29083_cache.dat");
    radio.getPlaybackOrder();
  }

  @Override
  public final void onServiceDisconnected(ComponentName componentname)
  {
    // The active flag drops before clearCacheBinding runs.
    radio.audioServiceActive = false;
    radio.clearCacheBinding();
    radio.getPlaybackOrder();
  }
}
