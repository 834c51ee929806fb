/*
 * Binds the screen to the playback service. On connect it stores the service, refreshes progress,
 * starts the ticker when an active playlist is paused, and reconciles the two playlists. On
 * disconnect only the bound flag is cleared, and audioService keeps its last reference.
 */
package com.mivorio.dev137436.app254372;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio29092AudioServiceConnection
    implements ServiceConnection
{

    final Radio29092 radio;

    Radio29092AudioServiceConnection(Radio29092 radio1)
    {
        radio = radio1;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.serviceBound = true;
        radio.updateProgress();
        if (radio.audioService != null && radio.isPlaylistActive() && radio.audioService.getState() == PlaybackState.Paused)
            radio.startTicker();
        if (radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist = radio.audioService.getPlaylist();
            // If the service playlist is null or empty, it takes the screen's playlist. If it is
            // non-empty and matches, it replaces the screen's own instance, so both sides share
            // one object and the adapter is pointed at it. If it is non-empty and does not match,
            // nothing changes.
            if (playlist != null && playlist.size() != 0)
            {
                if (radio.playlist.matches(playlist))
                {
                    radio.playlist = playlist;
                    radio.audioService.updatePlaylist();
                    radio.audioService.setPlaybackOrder(radio.getPlaylistMode());
                    PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                    if (playlistadapter != null)
                        playlistadapter.setPlaylist(radio.playlist);
                }
            } else
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.updatePlaylist();
                radio.audioService.setPlaybackOrder(radio.getPlaylistMode());
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.serviceBound = false;
    }
}
