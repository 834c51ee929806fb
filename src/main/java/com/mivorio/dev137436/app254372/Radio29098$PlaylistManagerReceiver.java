/*
 * Handles the playlist manager service's broadcasts for Radio29098. A loaded or expanded playlist
 * replaces the activity's playlist, takes the current repeat mode and playback order, is merged
 * into the audio service and is rebound to the list. A failed load leads to an expansion request.
 * Both a successful expansion and an ERROR_EXPANDING status hide the refresh spinner that
 * expandPlaylist showed. The repeat mode, the order and whether the service follows the old
 * playlist are all read before the field is replaced, because afterwards they would be taken from
 * the new playlist.
 */
package com.mivorio.dev137436.app254372;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio29098$PlaylistManagerReceiver extends BroadcastReceiver {
	
	/**
	 * The activity whose playlist, list adapter and service are updated; it is fixed at
	 * construction.
	 */
	final Radio29098 radio;

	public Radio29098$PlaylistManagerReceiver(Radio29098 radio) {
		this.radio = radio;
	}
	
	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		// Handle action
		String action = intent.getAction();
		if ("com.mivorio.dev137436.app254372.Radio29098.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// True when the service is bound and has no playlist, or has one that matches the old
			// playlist. It decides whether setPlaylist and updatePlaylist are called after the
			// swap.
			boolean playlistUsingService = radio.audioService != null
					&& (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist));
			// The repeat mode is always OFF for this station. currentPlaybackOrder still sees the
			// old playlist here, so the order falls back from the old playlist to the service to
			// SEQUENTIAL.
			RepeatMode repeatMode = Radio29098.currentRepeatMode();
			PlaybackOrder playbackOrder = radio.currentPlaybackOrder();
			Playlist loaded = (Playlist) intent
					.getParcelableExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST");
			// A broadcast without the PLAYLIST extra changes nothing.
			if (loaded != null) {
				radio.playlist = loaded;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaybackOrder(playbackOrder);
				// mergePlaylists copies the service's current index and player state into the new
				// list before it is bound, so the list can mark the playing track.
				radio.mergePlaylists(radio.playlist);
				radio.bindListAdapter(radio.getListView());
				// The loaded list is written back through the playlist manager, together with the
				// settings just applied.
				radio.savePlaylist();
				if (playlistUsingService) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.updatePlaylist();
				}
				Radio29098.supportsSeeking();
				Radio29098.isLiveStream();
				// After the refresh, the progress task runs while the service is paused on this
				// playlist, as in the audio receiver's Paused case.
				radio.refreshPlayback();
				// Start the progress task if the service is paused
				if (radio.audioService != null 
						&& radio.isPlaylistPlaying()
						&& radio.audioService.getState() == PlaybackState.Paused) {
					if (radio.progressTask != null) {
						radio.progressTask.start();
					}
				}
				Radio29098.usesAudioCache();
			}
		} else if ("com.mivorio.dev137436.app254372.Radio29098.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// When nothing could be loaded, an expansion from the resource arrays is requested
			// instead; expandPlaylist also shows the spinner.
			radio.expandPlaylist();
		} else if ("com.mivorio.dev137436.app254372.Radio29098.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// This is handled like a load, except that the list is not saved here and the spinner
			// is hidden whether or not the extra was present.
			boolean playlistUsingService = radio.audioService != null
					&& (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist));
			RepeatMode repeatMode = Radio29098.currentRepeatMode();
			PlaybackOrder playbackOrder = radio.currentPlaybackOrder();
			Playlist expanded = (Playlist) intent
					.getParcelableExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.PLAYLIST");
			if (expanded != null) {
				radio.playlist = expanded;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaybackOrder(playbackOrder);
				radio.mergePlaylists(radio.playlist);
				radio.bindListAdapter(radio.getListView());
				if (playlistUsingService) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.updatePlaylist();
				}
				Radio29098.usesAudioCache();
			}
			radio.hideProgress();
		} else if ("com.mivorio.dev137436.app254372.Radio29098.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do
		} else if ("com.mivorio.dev137436.app254372.Radio29098.PlaylistManager.broadcast.ERROR".equals(action)) {
			// Only ERROR_EXPANDING hides the spinner and other statuses are ignored. A status name
			// that is not a PlaylistStatus constant makes valueOf throw.
			String statusName = intent
					.getStringExtra("com.mivorio.dev137436.app254372.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				switch (status) {
				case ERROR_EXPANDING:
					radio.hideProgress();
					break;
				default:
					break;
				}
     		}
     	}

	}

}
