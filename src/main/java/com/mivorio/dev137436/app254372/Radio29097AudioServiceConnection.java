/*
 * Connects Radio29097 to the playback service. On connect it stores the service on the activity,
 * sets audioBound, refreshes progress and the controls, and then reconciles the activity's
 * playlist with the one the service holds. All state lives in the shared activity, and this
 * callback writes those fields directly. Disconnecting does nothing except clear the flag.
 */
package com.mivorio.dev137436.app254372;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio29097AudioServiceConnection implements ServiceConnection {
    /**
     * The activity whose audioService, audioBound and playlist fields this connection writes.
     */
    final Radio29097 activity;

    Radio29097AudioServiceConnection(Radio29097 activity) {
        this.activity = activity;
    }

    /**
     * Stores the bound service, refreshes progress, then either seeds the service with this
     * playlist or adopts the service's own.
     */
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The cast assumes the binder is a ServiceBinder wrapping an AudioService, so any other
        // binder throws ClassCastException here.
        activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        activity.audioBound = true;
        Radio29097.refreshTrackState();
        activity.updateProgress();
        // The paused-state branch runs only when this activity's playlist is the one being played.
        if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlaybackState.Paused)
            activity.updatePlaybackControls();
        // Without an activity playlist nothing is reconciled. A non-empty service playlist that
        // doesn't match is left as it is.
        if (activity.playlist != null && activity.audioService != null) {
            Playlist currentPlaylist = activity.audioService.getPlaylist();
            // A missing or empty service playlist is replaced by this activity's list and
            // prepared.
            if (currentPlaylist == null || currentPlaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.updatePlaylist();
                activity.audioService.setPlaybackOrder(Radio29097.currentPlaybackOrder());
            } else if (activity.playlist.matches(currentPlaylist)) {
                // Adopting the service's instance makes the activity and the adapter point at the
                // same list object the service plays.
                activity.playlist = currentPlaylist;
                activity.audioService.updatePlaylist();
                activity.audioService.setPlaybackOrder(Radio29097.currentPlaybackOrder());
                Radio29097.currentPlaybackOrder();
                // The adapter may be null if no list adapter has been set yet, and then only the
                // activity's reference changes.
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(currentPlaylist);
            }
            Radio29097.currentPlaybackOrder();
        }
    }

    /**
     * Only audioBound is cleared, and audioService keeps its last reference.
     */
    public void onServiceDisconnected(ComponentName name) {
        activity.audioBound = false;
    }
}
