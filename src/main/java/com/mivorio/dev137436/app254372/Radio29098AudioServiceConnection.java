/*
 * Binds Radio29098 to the playback service. On connect it stores the service, sets serviceBound
 * and refreshes playback. It starts the progress task when the service is paused on this screen's
 * playlist, then reconciles the playlists. On disconnect it only clears serviceBound and leaves
 * audioService set.
 */
package com.mivorio.dev137436.app254372;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On bind, stores the service and reconciles its playlist with this screen's.
 */
final class Radio29098AudioServiceConnection implements ServiceConnection {
    final Radio29098 radio;

    Radio29098AudioServiceConnection(Radio29098 radio) {
        this.radio = radio;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder wrapping an AudioService, or this cast throws.
        this.radio.audioService = ((AudioService) ((ServiceBinder) binder).getService());
        this.radio.serviceBound = true;
        // refreshPlayback runs before the paused check and the reconciliation, using the service
        // just stored.
        this.radio.refreshPlayback();
        // The time blinks for a paused service only while it plays this playlist.
        if ((this.radio.audioService != null) && (this.radio.isPlaylistPlaying())
                && (this.radio.audioService.getState() == PlaybackState.Paused)) {
            this.radio.progressTask.start();
        }

        if ((this.radio.playlist != null) && (this.radio.audioService != null)) {
            Playlist playlist = this.radio.audioService.getPlaylist();
            // An empty service takes this screen's playlist, and an equivalent one replaces ours
            // and the adapter's. A different, non-empty one is left alone and gets no playback order.
            if ((playlist == null) || (playlist.size() == 0)) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.updatePlaylist();
                // The playback order is read from the screen and passed to the service after the
                // playlist is set and updated.
                AudioService service = this.radio.audioService;
                service.setPlaybackOrder(this.radio.currentPlaybackOrder());
            } else if (this.radio.playlist.matches(playlist)) {
                // Adopt the playlist the service is already playing.
                this.radio.playlist = playlist;
                this.radio.audioService.updatePlaylist();
                AudioService service = this.radio.audioService;
                service.setPlaybackOrder(this.radio.currentPlaybackOrder());
                // The adapter is pointed at the service's instance so the list shows the same
                // object the service plays. The adapter can be null when no list adapter is set.
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
        }
    }

    public final void onServiceDisconnected(ComponentName name) {
        // audioService keeps its old reference, so the null checks on connect still see the
        // previous service. serviceBound is the flag that tracks the connection.
        this.radio.serviceBound = false;
    }
}
