/*
 * Applies the playlist manager's replies to the Radio29087 activity. A loaded or expanded playlist
 * taken from the broadcast replaces the activity's playlist, gets repeat off and the current
 * playback order, and is handed to the audio service and bound to the list. A failed load triggers
 * an expansion, and an expansion result or expansion error hides the refresh spinner. The activity
 * registers this receiver in onStart and unregisters it in onStop.
 */
package com.mivorio.dev137436.app254372;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio29087$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio29087 activity;

    public Radio29087$PlaylistManagerReceiver(Radio29087 activity) {
        this.activity= activity;
    }

    /**
     * Maps the STATUS extra to a PlaylistStatus constant by exact name; null or an unknown name
     * gives null, which the ERROR branch ignores.
     */
    private static PlaylistStatus parseStatus(String name) {
        if (name==null) {
            return null;
        }
        try {
            return PlaylistStatus.valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action= intent.getAction();
        boolean newPlaylist= false;
        if ("com.mivorio.dev137436.app254372.Radio29087.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced, so it compares the service's playlist
            // with the old one. It is true when the service has no playlist or already holds a
            // matching list, and false when no service is bound.
            newPlaylist= (activity.audioService!=null&&
                            (activity.audioService.getPlaylist()==null||
                            activity.audioService.getPlaylist().matches(activity.playlist)));
            // Every loaded playlist starts with repeat off. The playback order is read while the
            // old playlist is still current, so shuffle carries over to the new list.
            RepeatMode repeatMode= RepeatMode.OFF;
            PlaybackOrder playlistMode= activity.currentPlaylistMode();
            Playlist playlist= intent.getParcelableExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST");
            // Without a playlist extra nothing changes, not even the list binding.
            if (playlist!=null) {
                activity.playlist= playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaybackOrder(playlistMode);
                // syncServicePlaylist returns early when the service holds a different,
                // non-matching list. The newPlaylist block below then sets the service's list
                // again whenever that list was empty or matched the old one.
                activity.syncServicePlaylist(activity.playlist);
                activity.bindListAdapter(activity.getListView());
                // Only the load path saves here; the expand request built in expandPlaylist
                // already carries SAVE_AFTER_EXPANDING set to true.
                activity.savePlaylist();
                if (newPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updatePlaylist();
                }
                activity.refreshPlaybackUi();
                // Mirrors the Paused branch of the audio-service receiver, so a reload while
                // paused keeps the updater running.
                if (activity.audioService!=null&&activity.isPlayingThisPlaylist()&&activity.audioService.getState()==PlaybackState.Paused) {
                    if (activity.progressUpdater!=null) {
                        activity.progressUpdater.start();
                    }
                }
            }
        } else if ("com.mivorio.dev137436.app254372.Radio29087.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // When no saved playlist could be loaded, the list is rebuilt from the resource arrays
            // through an expand request.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev137436.app254372.Radio29087.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            newPlaylist= (activity.audioService!=null&&
                            (activity.audioService.getPlaylist()==null||
                            activity.audioService.getPlaylist().matches(activity.playlist)));
            RepeatMode repeatMode= RepeatMode.OFF;
            PlaybackOrder playlistMode= activity.currentPlaylistMode();
            Playlist playlist= intent.getParcelableExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST");
            if (playlist!=null) {
                activity.playlist= playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaybackOrder(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.bindListAdapter(activity.getListView());

                if (newPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updatePlaylist();
                }
            }
            // Runs even when the broadcast had no playlist, so the spinner stops after every
            // expansion reply.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev137436.app254372.Radio29087.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.mivorio.dev137436.app254372.Radio29087.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status= intent.getStringExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.STATUS");
            PlaylistStatus playlistStatus= parseStatus(status);
            if (playlistStatus!=null) {
                // Only an expansion error stops the spinner; any other status leaves the screen as
                // it is.
                switch (playlistStatus) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
