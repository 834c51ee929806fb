/*
 * Handles the playlist manager service's broadcasts for the Radio29088 activity, which registers
 * this receiver in onStart and removes it in onStop. A loaded or expanded playlist replaces
 * owner.playlist and gets repeat off and the current playback order. It is then pushed to the
 * audio service and the list adapter; a loaded playlist is also saved again and refreshes the
 * now-playing display. A not-loaded broadcast starts an expansion instead. Both a finished
 * expansion and an ERROR_EXPANDING error hide the refresh spinner.
 */
package com.mivorio.dev137436.app254372;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio29088$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio29088 owner;

    public Radio29088$PlaylistManagerReceiver(Radio29088 activity) {
        owner = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev137436.app254372.Radio29088.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// This is computed before owner.playlist is replaced. It is true when the service has
			// no playlist or plays one matching the old list, so that the service is moved onto
			// the new list further down.
			boolean playingOldPlaylist = owner.audioService != null && (owner.audioService.getPlaylist() == null || owner.audioService.getPlaylist().matches(owner.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			// The order is read while the old playlist is still in place, so the new list keeps
			// the old list's order, or else the service's, or else SEQUENTIAL.
			PlaybackOrder playbackOrder = owner.getPlaybackMode();
			Playlist p = intent.getParcelableExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST");
			if (p != null) {
				owner.playlist = p;
				owner.playlist.setRepeatMode(repeatMode);
				owner.playlist.setPlaybackOrder(playbackOrder);
				// updateServicePlaylist returns without change when the service's playlist does
				// not match the new one; the playingOldPlaylist branch below still hands the new
				// list over in the cases it covers.
				owner.updateServicePlaylist(owner.playlist);
				owner.setupListAdapter(owner.getListView());
				owner.savePlaylist();
				if (playingOldPlaylist) {
					owner.audioService.setPlaylist(owner.playlist);
					owner.audioService.updatePlaylist();
				}
				owner.updateNowPlaying();
				// If the service was left paused on this playlist, the timer is restarted, as the
				// state receiver does for a Paused broadcast.
				if (owner.audioService != null && owner.isPlayingPlaylist()) {
					PlaybackState state = owner.audioService.getState();
					if (state == PlaybackState.Paused) {
						if (owner.timer != null) {
							owner.timer.start();
						}
					}
				}
			}
		} else if ("com.mivorio.dev137436.app254372.Radio29088.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			owner.expandPlaylist();
		} else if ("com.mivorio.dev137436.app254372.Radio29088.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean playingOldPlaylist = owner.audioService != null && (owner.audioService.getPlaylist() == null || owner.audioService.getPlaylist().matches(owner.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaybackOrder playbackOrder = owner.getPlaybackMode();
			Playlist p = intent.getParcelableExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST");
			if (p != null) {
				owner.playlist = p;
				owner.playlist.setRepeatMode(repeatMode);
				owner.playlist.setPlaybackOrder(playbackOrder);
				owner.updateServicePlaylist(owner.playlist);
				owner.setupListAdapter(owner.getListView());
				if (playingOldPlaylist) {
					owner.audioService.setPlaylist(owner.playlist);
					owner.audioService.updatePlaylist();
				}
			}
            // The spinner is hidden even when the broadcast carries no playlist, so it cannot stay
            // spinning after an expansion ends.
            owner.hideRefreshProgress();
        } else if ("com.mivorio.dev137436.app254372.Radio29088.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.mivorio.dev137436.app254372.Radio29088.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString = intent.getStringExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// valueOf throws for a status name that is not a PlaylistStatus constant; only
				// ERROR_EXPANDING changes anything.
				PlaylistStatus error = PlaylistStatus.valueOf(statusString);
				switch (error) {
					case ERROR_EXPANDING:
						owner.hideRefreshProgress();
						break;
					default:
						break;
				}
			}
		}
    }
}
