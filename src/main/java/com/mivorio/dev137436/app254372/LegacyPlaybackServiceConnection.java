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
    Radio29084.syncService();
    radio.updatePlaybackUi();
    // The blink starts only while the playlist is playing and the service is paused.
    if((radio.audioService != null) && (radio.isPlaylistPlaying()) && (radio.audioService.getState() == PlaybackState.Paused))
      radio.startProgressBlink();
    if((radio.playlist != null) && (radio.audioService != null))
    {
      Playlist servicePlaylist = radio.audioService.getPlaylist();
      // A non-empty service playlist that is the shown one replaces it; a null or empty one is
      // filled from the shown playlist.
      if((servicePlaylist != null) && (servicePlaylist.size() != 0))
      {
        // Adopt the service's instance of the playlist shown
        if(radio.playlist.matches(servicePlaylist))
        {
          radio.playlist = servicePlaylist;
          radio.audioService.updatePlaylist();
          radio.audioService.setPlaybackOrder(Radio29084.getPlaybackOrder());
          Radio29084.getPlaybackOrder();
          PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
          // The adapter is repointed so the list shows the adopted playlist.
          if(playlistadapter != null)
            playlistadapter.setPlaylist(servicePlaylist);
        }
      } else
      {
        radio.audioService.setPlaylist(radio.playlist);
        radio.audioService.updatePlaylist();
        radio.audioService.setPlaybackOrder(Radio29084.getPlaybackOrder());
      }
      Radio29084.getPlaybackOrder();
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName componentname)
  {
    // Only the bound flag is cleared; audioService keeps its last reference.
    radio.serviceBound = false;
  }
}
