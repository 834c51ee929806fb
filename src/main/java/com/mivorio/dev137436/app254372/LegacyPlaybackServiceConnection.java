package com.mivorio.dev137436.app254372;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Brings Radio29084's playlist and the playback service's playlist into step when the service
 * connects.
 */
final class LegacyPlaybackServiceConnection
  implements ServiceConnection
{
  final Radio29084 radio;

  LegacyPlaybackServiceConnection(Radio29084 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
  {
    // The binder must be a ServiceBinder; any other binder throws ClassCastException.
    radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
    radio.serviceBound = true;
    Radio29084.access$3700();
    radio.updatePlaybackUi();
    // access$6300 runs only while the playlist is playing and the service is paused.
    if((radio.audioService != null) && (radio.isPlaylistPlaying()) && (radio.audioService.getState() == PlaybackState.Paused))
      Radio29084.access$6300(radio);
    if((radio.playlist != null) && (radio.audioService != null))
    {
      Playlist servicePlaylist = radio.audioService.getPlaylist();
      // A non-empty service playlist replaces the shown one. A null or empty one is filled from
      // the shown playlist.
      if((servicePlaylist != null) && (servicePlaylist.size() != 0))
      {
        // Adopt the service's playlist when it differs from the one shown
        if(radio.playlist.differsFrom(servicePlaylist))
        {
          radio.playlist = servicePlaylist;
          radio.audioService.prepare();
          radio.audioService.setPlaybackOrder(Radio29084.access$4400());
          Radio29084.access$4400();
          PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
          // The adapter is repointed so the list shows the adopted playlist.
          if(playlistadapter != null)
            playlistadapter.setPlaylist(servicePlaylist);
        }
      } else
      {
        radio.audioService.setPlaylist(radio.playlist);
        radio.audioService.prepare();
        radio.audioService.setPlaybackOrder(Radio29084.access$4400());
      }
      Radio29084.access$4400();
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName componentname)
  {
    // Only the bound flag is cleared; audioService keeps its last reference.
    radio.serviceBound = false;
  }
}
