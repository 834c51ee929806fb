/*
 * Applies the playlist manager's results to the radio activity. A loaded or expanded playlist
 * replaces the activity's playlist, has repeat reset and the current playback order applied, and
 * is synced with the audio service and bound to the list. It is also handed to the service again
 * if the service held no playlist or one matching the old one. A failed load starts an expansion,
 * and both a finished expansion and an expansion error hide the refresh progress indicator.
 */
package com.mivorio.dev137436.app254372;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio29094$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio29094 activity;

	public Radio29094$PlaylistManagerReceiver(Radio29094 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean startPlaying = false;
		String action = intent.getAction();
		// startPlaying is decided before the activity's playlist is replaced, so the match is
		// tested against the old playlist.
		if ("com.mivorio.dev137436.app254372.Radio29094.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			if (activity.audioService != null) {
				if (activity.audioService.getPlaylist() == null) {
					startPlaying = true;
				} else if (activity.audioService.getPlaylist().matches(activity.playlist)) {
					startPlaying = true;
				}
			}
			Radio29094 activity = this.activity;
			// Repeat is always reset to OFF for a newly delivered playlist. The playback order
			// carries over from the old playlist, or from the service, or defaults to SEQUENTIAL.
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaybackOrder playbackOrder = activity.getCurrentPlaybackMode();
			final Playlist playlist = intent.getParcelableExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST");
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaybackOrder(playbackOrder);
				// Syncing copies the service's current index and player state into the new
				// playlist when the two lists match, then hands the new playlist to the service.
				Radio29094.syncPlaylistWithService(activity, activity.playlist);
				activity.bindListAdapter(activity.getListView());
				// Only a load saves straight away; the expansion request already asks the manager
				// to save afterwards.
				activity.savePlaylist();
				if (startPlaying) {
					// startPlaying can only be true when audioService was non-null at the check
					// above.
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}
				boolean updateNowPlayingInfo = activity.audioService != null && activity.isPlayingThisPlaylist();
				if (updateNowPlayingInfo) {
					activity.updateNowPlaying();
					if (activity.audioService != null && activity.isPlayingThisPlaylist()) {
						// A paused player restarts the repeating helper, the same as a Paused
						// state broadcast does.
						if (activity.audioService.getState() == PlaybackState.Paused) {
							if (activity.listActionHelper != null) {
								activity.listActionHelper.start();
							}
						}
					}
				}
			}
		} else if ("com.mivorio.dev137436.app254372.Radio29094.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// With nothing loaded, an expand request rebuilds the playlist from the resource
			// arrays and shows the progress indicator.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev137436.app254372.Radio29094.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			if (activity.audioService != null) {
				if (activity.audioService.getPlaylist() == null) {
					startPlaying = true;
				} else if (activity.audioService.getPlaylist().matches(activity.playlist)) {
					startPlaying = true;
				}
			}
			Radio29094 activity = this.activity;
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaybackOrder playbackOrder = activity.getCurrentPlaybackMode();
			final Playlist playlist = intent.getParcelableExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST");
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaybackOrder(playbackOrder);
				Radio29094.syncPlaylistWithService(activity, activity.playlist);
				activity.bindListAdapter(activity.getListView());
				if (startPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}
			}
			// The progress indicator is hidden even when the broadcast carried no playlist.
			activity.hideProgress();
		} else if ("com.mivorio.dev137436.app254372.Radio29094.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.mivorio.dev137436.app254372.Radio29094.PlaylistManager.broadcast.ERROR".equals(action)) {
			final String reason = intent.getStringExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.STATUS");
			if (reason != null) {
				// valueOf throws for a status name it does not know. Only ERROR_EXPANDING acts, by
				// hiding the indicator that expandPlaylist showed.
				final PlaylistStatus status = PlaylistStatus.valueOf(reason);
				switch (status) {
				case ERROR_EXPANDING:
					activity.hideProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
