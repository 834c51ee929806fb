package com.mivorio.dev137436.app254372;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Brings the shown playlist and the bound playback service's playlist into step when the service
 * connects.
 */
final class PlaybackServiceConnection
  implements ServiceConnection
{
  final Radio29083 radio;

  PlaybackServiceConnection(Radio29083 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
  {
    // The binder must be a ServiceBinder; any other binder throws ClassCastException.
    radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
    radio.serviceBound = true;
    Radio29083.syncService();
    radio.updateProgressUi();
    // startProgressBlink runs only while the playlist is playing and the service is paused.
    if((radio.audioService != null) && (radio.isCurrentPlaylist()) && (radio.audioService.getState() == PlaybackState.Paused))
      radio.startProgressBlink();
    if((radio.playlist != null) && (radio.audioService != null))
    {
      Playlist servicePlaylist = radio.audioService.getPlaylist();
      // A non-empty service playlist replaces the shown one when it is the same list. A null or
      // empty one is filled with the shown playlist instead.
      if((servicePlaylist != null) && (servicePlaylist.size() != 0))
      {
        // Adopt the service's playlist when it is the one shown
        if(radio.playlist.matches(servicePlaylist))
        {
          radio.playlist = servicePlaylist;
          radio.audioService.updatePlaylist();
          radio.audioService.setPlaybackOrder(radio.getPlaybackOrder());
          radio.getPlaybackOrder();
          PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
          // The adapter is repointed as well, so the list shows the adopted playlist.
          if(playlistadapter != null)
            playlistadapter.setPlaylist(servicePlaylist);
        }
      } else
      {
        radio.audioService.setPlaylist(radio.playlist);
        radio.audioService.updatePlaylist();
        radio.audioService.setPlaybackOrder(radio.getPlaybackOrder());
      }
      radio.getPlaybackOrder();
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName componentname)
  {
    // Only the bound flag is cleared; audioService keeps its last reference.
    radio.serviceBound = false;
  }
}
