/*
 * Handles binding to the audio service for Radio29096. On connect it stores the service, raises
 * serviceBound and refreshes the playback controls. It starts the progress blink if this list is
 * paused, then reconciles the two playlists. A missing or empty service playlist is replaced with
 * the activity's own. A matching one is adopted by both the activity and its adapter, so all three
 * share the service's instance. A different, non-empty service playlist is left untouched, and the
 * activity keeps its own list.
 */
package com.mivorio.dev137436.app254372;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio29096AudioServiceConnection implements ServiceConnection {
    final Radio29096 activity;

    Radio29096AudioServiceConnection(Radio29096 activity) {
        this.activity = activity;
    }

    /**
     * Stores the bound service, refreshes the display, then either seeds the service with this
     * playlist or adopts the service's own.
     */
    public void onServiceConnected(ComponentName name, IBinder binder) {
        activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        activity.serviceBound = true;
        activity.refreshPlaybackUi();
        // The paused-state branch runs only when this activity's playlist is the one being played.
        if (activity.audioService != null && activity.isPlaylistActive() && activity.audioService.getState() == PlaybackState.Paused)
            activity.startProgressBlink();
        if (activity.playlist != null && activity.audioService != null) {
            Playlist currentPlaylist = activity.audioService.getPlaylist();
            // A missing or empty service playlist is replaced by this activity's list and
            // prepared.
            if (currentPlaylist == null || currentPlaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.updatePlaylist();
                // In both branches updatePlaylist runs before setPlaybackOrder, so the order is
                // applied to the playlist just installed or adopted.
                activity.audioService.setPlaybackOrder(activity.getPlaybackOrder());
            } else if (activity.playlist.matches(currentPlaylist)) {
                // Swapping the reference means later edits and matches checks go to the same
                // object the service plays.
                activity.playlist = currentPlaylist;
                activity.audioService.updatePlaylist();
                activity.audioService.setPlaybackOrder(activity.getPlaybackOrder());
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(currentPlaylist);
            }
        }
    }

    /**
     * Only the bound flag is cleared, and audioService keeps its last reference.
     */
    public void onServiceDisconnected(ComponentName name) {
        activity.serviceBound = false;
    }
}
