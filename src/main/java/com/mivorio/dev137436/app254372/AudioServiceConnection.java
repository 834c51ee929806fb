/*
 * Binds the activity to the playback service and brings their playlists into line when the binder
 * arrives. On connect it stores the service, sets the bound flag, syncs and refreshes the playback
 * UI. Then, if the activity holds a playlist, it hands that list to a service that has none, or
 * adopts the service's instance when both lists match. On disconnect only serviceBound is cleared,
 * and the audioService reference stays as it was.
 */
package com.mivorio.dev137436.app254372;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {

    final Radio29087 radio;

    AudioServiceConnection(Radio29087 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The cast assumes the binder is the service's own ServiceBinder; a binder of any other
        // type throws ClassCastException here.
        ServiceBinder svcBinder = (ServiceBinder) binder;
        radio.audioService = (AudioService) svcBinder.getService();
        radio.serviceBound = true;
        Radio29087.syncService();
        radio.refreshPlaybackUi();
        if (radio.audioService != null) {
            // A paused service that is playing this activity's playlist blinks the time on reconnect.
            if (radio.isPlayingThisPlaylist()
                    && radio.audioService.getState() == PlaybackState.Paused) {
                radio.progressUpdater.start();
            }
            if (radio.playlist != null && radio.audioService != null) {
                Playlist svcPlaylist = radio.audioService.getPlaylist();
                // A null or empty service playlist is treated as a fresh service and gets the
                // activity's list and playback order; when the lists differ, neither side is
                // changed.
                if (svcPlaylist == null || svcPlaylist.size() == 0) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.updatePlaylist();
                    radio.audioService.setPlaybackOrder(radio.currentPlaylistMode());
                } else if (radio.playlist.matches(svcPlaylist)) {
                    // After this line the activity, the service and the adapter hold one shared
                    // Playlist object.
                    radio.playlist = svcPlaylist;
                    radio.audioService.updatePlaylist();
                    radio.audioService.setPlaybackOrder(radio.currentPlaylistMode());
                    radio.currentPlaylistMode();
                    PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(svcPlaylist);
                    }
                }
                radio.currentPlaylistMode();
                return;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.serviceBound = false;
    }
}
