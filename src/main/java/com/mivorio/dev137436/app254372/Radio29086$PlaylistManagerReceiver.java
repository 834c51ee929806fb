/*
 * Handles results from the playlist manager service: it installs a loaded or expanded playlist
 * into the activity, starts an expansion when no saved playlist could be loaded, and hides the
 * refresh progress when an expansion finishes or fails. Loaded and expanded playlists go through
 * the same steps: repeat is reset, the current playback order is kept, the playlist is synced with
 * the audio service and the list is rebound. They are handed to the service only if it had no
 * playlist or was playing the old one. Only the loaded case also saves the playlist and refreshes
 * the playback controls.
 */
package com.mivorio.dev137436.app254372;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio29086$PlaylistManagerReceiver extends BroadcastReceiver {

	final Radio29086 radio;
	
	/**
	 * Constructor.
	 */
	public Radio29086$PlaylistManagerReceiver(Radio29086 radio) {
		this.radio = radio;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev137436.app254372.Radio29086.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			
			// Computed before the activity's playlist is replaced, since matches() must compare
			// against the old one; a service holding no playlist counts as playing it.
			boolean playlistPlaying = radio.audioService != null && 
					(radio.audioService.getPlaylist() == null
							|| radio.audioService.getPlaylist().matches(radio.playlist));

			// Repeat is forced off, while the playback order comes from the current playlist, else
			// the service, else SEQUENTIAL.
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaybackOrder playOrder = radio.getPlaybackOrder();
			
			Playlist pl = intent.getParcelableExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST");
			
			// A broadcast without a playlist extra changes nothing.
			if (pl != null) {
				radio.playlist = pl;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaybackOrder(playOrder);

				// Sync playlist with the player

				radio.syncPlaylist(radio.playlist);

				// Update UI list view

				radio.setupList(radio.getListView());
				radio.savePlaylist();

				if (playlistPlaying) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.updatePlaylist();
				}

				radio.refreshPlaybackUi();

				// The UI refresh above never starts the frosting, so a session that is already
				// paused needs it started here.
				if (radio.audioService != null 
						&& radio.isPlaylistPlaying() 
						&& radio.audioService.getState() == PlaybackState.Paused) {

					// Show frost

					if (radio.frostingAnimator != null) {
						radio.frostingAnimator.start();
					}
				}
			}
			
		} else if ("com.mivorio.dev137436.app254372.Radio29086.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No usable saved playlist, so one is built from the track resources; expandPlaylist
			// also shows the refresh progress until PLAYLIST_EXPANDED or ERROR arrives.
			radio.expandPlaylist();
		} else if ("com.mivorio.dev137436.app254372.Radio29086.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			
			boolean playlistPlaying = radio.audioService != null && 
					(radio.audioService.getPlaylist() == null
							|| radio.audioService.getPlaylist().matches(radio.playlist));

			RepeatMode repeatMode = RepeatMode.OFF;
			PlaybackOrder playOrder = radio.getPlaybackOrder();
			
			Playlist pl = intent.getParcelableExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST");
			
			if (pl != null) {
				radio.playlist = pl;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaybackOrder(playOrder);

				// Sync playlist with the player

				radio.syncPlaylist(radio.playlist);

				// Update UI list view

				radio.setupList(radio.getListView());

				if (playlistPlaying) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.updatePlaylist();
				}
			}
			
			// Progress is hidden even when the broadcast carried no playlist, so the spinner
			// cannot stay up forever.
			radio.hideRefreshProgress();
		} else if ("com.mivorio.dev137436.app254372.Radio29086.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// no operation
		} else if ("com.mivorio.dev137436.app254372.Radio29086.PlaylistManager.broadcast.ERROR".equals(action)) {
			String errorCode = intent.getStringExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.STATUS");
			if (errorCode != null) {
				PlaylistStatus status;
				try {
					// A status name that is not a PlaylistStatus constant is ignored.
					status = PlaylistStatus.valueOf(errorCode);
				} catch (IllegalArgumentException e) {
					return;
				}
				switch (status) {
				case ERROR_EXPANDING:
					radio.hideRefreshProgress();
					break;
				default:
					// no operation
				}
			}
		}
	}
	
}
